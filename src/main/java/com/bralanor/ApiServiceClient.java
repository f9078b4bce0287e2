/*
 * Declares, as signatures only, the remote calls the app makes to its server: account and device,
 * profile and child records, moments and replies, follows and friends, attendance lists, settings
 * and paged lists. Some calls return typed response objects, many return a raw String body that
 * the caller must parse, and the paged calls return a PageIterator. Some calls take the device id
 * and access token as explicit arguments and others take neither, so the same data reaches
 * different calls by different routes.
 */
package com.bralanor;

import com.bralanor.mobile.core.PageIterator;
import com.cylavo.dto.v2.APIResponse;
import com.cylavo.dto.v2.CoursesResponse;
import com.cylavo.dto.v2.Event;
import com.cylavo.dto.v2.FamilyResponse;
import com.cylavo.dto.v2.HealthDetailResponse;
import com.cylavo.dto.v2.HealthListResponse;
import com.cylavo.dto.v2.KaoQingData;
import com.cylavo.dto.v2.LocateResponse;
import com.cylavo.dto.v2.LoginResponse;
import com.cylavo.dto.v2.MediaResourceDto;
import com.cylavo.dto.v2.MenusResponse;
import com.cylavo.dto.v2.MyKidResponse;
import com.cylavo.dto.v2.MySettingsData;
import com.cylavo.dto.v2.NewTopicFunction;
import com.cylavo.dto.v2.NoticesCountResponse;
import com.cylavo.dto.v2.PhotosWallResponse;
import com.cylavo.dto.v2.SettingsResponse;
import com.cylavo.dto.v2.User;

import java.util.List;

/**
 * Implementations fix how each call reaches the server; callers rely only on these signatures,
 * their parameter order and their return types.
 */
public interface ApiServiceClient {
    public User getUser(String uId);

    public NoticesCountResponse getNoticesCount();

    /**
     * Device number, OS and screen width and height are all passed as Strings, so screen sizes
     * travel as text, not numbers.
     */
    public LoginResponse getme(String deviceno, String os, String width, String height);

    public LoginResponse login(String name, String password, String deviceId);

    public LoginResponse updateMe(String name, String gender, String birthday, String address, String aboutme, String remarkName, String remark, String otherName, String otherPhone, String phone);

    public String updateMePic(String pic, String fileName);

    public String updateMeCover(String cover);

    public String refreshToken(String deviceId);

    public PhotosWallResponse getPhotosWall(String deviceId, String accessToken);

    /**
     * Overload of getPhotosWall that adds a relativeUrl as the third argument; the first two
     * arguments are the same.
     */
    public PhotosWallResponse getPhotosWallWithRelativeUrl(String deviceId, String accessToken, String relativeUrl);

    /**
     * Like getTopics and getEvents, this takes device id, token and a relativeUrl, and the three
     * Strings must keep that order.
     */
    public HealthListResponse getHealthList(String deviceId, String accessToken, String relativeUrl);

    public HealthDetailResponse getHealthDetail(String deviceId, String accessToken);

    //个人资料设置
    public SettingsResponse getPrefSettings();

    public String updatePrefSettings(MySettingsData data);

    public LocateResponse getLocate();

    public CoursesResponse getFeedbacks(String deviceId, String accessToken);

    public String getSettings();

    public String getQiniuToken(String oid);

    public String getTopics(String deviceId, String accessToken, String relativeUrl);

    public String getAtFriends();

    public String checkVersion(String version, String platform, String channel, String deviceId);

    public FamilyResponse getMyFamily();

    public String getCircles();

    public String getMyClass();

    public String getClassMember(String classId);

    public String getObjectType();

    public MenusResponse getMenus(String deviceId, String accessToken);

    public String postLogFile(String deviceId, String osVersion, String screenWidth, String screenHeight, String filePath);

    public String replyVideoMoment(String _replyOnMoment, String _content, String fileName, String duration, String deviceId, String accessToken);

    public String replyAudioMoment(String _replyOnMoment, String _content, String fileName, String duration, String deviceId, String accessToken);

    public String attachedAudio(String fileName, String duration);

    public String replyPhotoMoment(String _replyOnMoment, String _content, String fileName, String fileType, String deviceId, String token);

    public String replyMessageMoment(String _replyOnMoment, String _content, String deviceId, String accessToken, String _atFriends);

    public String replyMessageMomentWithAttached(String _replyOnMoment, String _content, String fileName, String fileType, String deviceId, String accessToken);

    /**
     * The list-based moment updates for video, audio and photo share this order: media list,
     * moment id, content, object id, object type, device id, token, public flag, friends,
     * location.
     */
    public String updateVideoMoment(List<MediaResourceDto> mediaResourceDtoList, String _momentId, String _content, String _objectId, String _objectType, String _deviceId, String _accessToken, boolean isPublic, String _atFriends, String _location);

    /**
     * Unlike the list-based overload below, this one takes a reply target, a single file name and
     * a duration, and puts the object id after the token.
     */
    public String updateAudioMoment(String _replyOnMoment, String _content, String fileName, String duration, String deviceId, String accessToken, String _objectId, boolean isPublic, String _atFriends, String _location);

    public String updateAudioMoment(List<MediaResourceDto> mediaResourceDtoList, String _momentId, String _content, String _objectId, String _objectType, String _deviceId, String _accessToken, boolean isPublic, String _atFriends, String _location);

    /**
     * Differs from the next overload only by an extra String file before deviceId; all of those
     * arguments are Strings, so one passed in the wrong position still compiles.
     */
    public String updatePhotoMoment(List<MediaResourceDto> mediaResourceDtoList, String _momentId, String _content, String _objectId, String _objectType, String file, String deviceId, String accessToken, boolean isPublic, String _atFriends, String _location);

    public String updatePhotoMoment(List<MediaResourceDto> mediaResourceDtoList, String _momentId, String _content, String _objectId, String _objectType, String _deviceId, String _accessToken, boolean isPublic, String _atFriends, String _location);

    public String updateMessageMoment(String _replyOnMoment, String _content, String _objectId, String _objectType, String _deviceId, String _accessToken, boolean isPublic, String _atFriends, String _location);

    public String updateMessageMomentWithAttached(String _replyOnMoment, String _content, String fileName, String fileType, String deviceId, String token);

    public String getMoment(String _momentId);

    public String getMomentDetail(String _momentId);

    public String removeMoment(String _momentId);

    public String removeMomentComment(String _momentId);

    public String publicTimeline();

    /**
     * Overloaded by the next method, which adds a device id.
     */
    public String timeline();

    public String timeline(String deviceId);

    public String likeMoment(String _momentId);

    public String approvalMoment(String _momentId);

    public User follow(String uId);

    public User unfollow(String uId);

    public String optFriends(String opt, String id);

    /**
     * Takes a list of KaoQingData records, as checkin and checkout do.
     */
    public String leave(List<KaoQingData> list);

    public String searchFriends(String query);

    public String getFriends();

    public String getUsers();

    /**
     * Overloads without _uid give no user to page over; _page and _size are passed to the call as
     * ints.
     */
    public PageIterator<User> pageFollowers(String _uid, int _page, int _size);

    public PageIterator<User> pageFollowers(int _page, int _size);

    public PageIterator<User> pageFollowing(String _uid, int _page, int _size);

    public PageIterator<User> pageFollowing(int _page, int _size);

    /**
     * Adds an isPrivate flag ahead of the paging pair.
     */
    public PageIterator<Event> pageUserReceivedEvents(String _uid, boolean isPrivate, int _page, int _size);

    /**
     * Returns a primitive boolean, while isFollowing returns a boxed Boolean that may be null and
     * throws if unboxed then.
     */
    public boolean refreshDevice(String os, String hardware, String id, String width, String height);

    /**
     * Takes the old password, the new one and its confirmation, in that order, and returns a typed
     * APIResponse.
     */
    public APIResponse changeAccountPassword(String oldPass, String newPass, String confirmNewPass);

    public String getEvents(String deviceId, String accessToken, String relativeUrl);

    public NewTopicFunction getNewTopicFunction();

    public String requestLocate();

    public String checkin(List<KaoQingData> kaoQingDataList);

    public String checkout(List<KaoQingData> kaoQingDataList);

    public String confirmMeWebLogin(String momentId);

    public Boolean isFollowing(String uId);

    public MyKidResponse updateMeKid(String oid, String birthday, String grade, String gender, String name, String school, String weight, String stature, String contact, String parentPhone);

    /**
     * Takes two relative URLs after device id and token.
     */
    public MyKidResponse getMeKid(String deviceId, String accessToken, String relativeUrl1, String relativeUrl2);
}
