/*
 * Wraps every server call the app makes: each method builds one request against the base URL from
 * PropertiesConfig.getApiUrl(), attaches the current access token, and returns either the raw
 * response text or a Gson-parsed response object. Plain reads and form posts go through
 * HttpRequest. JSON posts serialize a PostTopicData with Gson and send it as the request body.
 * File uploads build a multipart form and send it with Spring's RestTemplate. The only shared
 * state is the Gson parser and the application reference held in fields. Failures are mostly
 * caught, leaving each method's starting value (empty string or null) as its result, but several
 * methods let exceptions reach the caller.
 */
package com.bralanor;

import android.text.TextUtils;

import com.bralanor.home.EyeApplication;
import com.bralanor.mobile.core.PageIterator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Singleton;
import com.cylavo.PropertiesConfig;
import com.cylavo.UserAgentManager;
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
import com.cylavo.dto.v2.PostTopicData;
import com.cylavo.dto.v2.QiniuAPIResponse;
import com.cylavo.dto.v2.SettingsResponse;
import com.cylavo.dto.v2.User;
import com.cylavo.dto.v3.CommentResponse;
import com.cylavo.network.HttpRequest;
import com.cylavo.network.sync.log.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Guice hands out one shared instance; that is workable because each request, header set and form
 * map is built locally inside its own method call.
 */
@Singleton
public class ApiWebServiceClientImpl implements ApiServiceClient{

    /**
     * Shared parser that turns response bodies into typed DTOs through a TypeToken; several
     * methods create a fresh default Gson instead when serializing request payloads.
     */
    private Gson gson = new Gson();
    /**
     * Captured once when the instance is built and read on every call for the access token, school
     * id and class id, so a token refreshed on the application takes effect for the next request.
     */
    private EyeApplication application=EyeApplication.getInstance();
	@Override
	public String getQiniuToken(String filetype) {
	   // Declared outside the try so the catch block can log the raw text that failed to parse,
	   // not just the exception.
	   String body="";
        try {
            // The file type goes straight into the query string without encoding, so callers
            // should pass a plain token such as an extension.
            String url=PropertiesConfig.getApiUrl()+"/file/token?type="+filetype;
             body = HttpRequest.get(url).header("access_token",application.getAccessToken()).body();
            QiniuAPIResponse resp = gson.fromJson(body,
                    new TypeToken<QiniuAPIResponse>() {}.getType());
            // Only a response whose metadata reports success yields its data; a rejected request
            // falls through to the empty string below, the same value a thrown exception produces.
            if(resp.get_metadata().isSucessful()){
                return resp.getData();
            }
        } catch (Exception e) {
            // The failure log carries the raw body, the stack trace, the exception's simple class
            // name, this class's simple name and the method name, so a malformed server reply can
            // be inspected later.
            LogUtil.upLoadLogE(EyeApplication.getInstance(),body,e.getStackTrace(),e.getClass().getSimpleName().toString(),this.getClass().getSimpleName(), "getQiniuToken");
            return "";
        }
        return "";
	}
	@Override
	public LoginResponse login(String account,String password,String from)  {
		
		// Sends the credentials as a plain form with the fields userName, password and from; no
		// access token is attached because none exists before login.
		Map<String, String> formData = new HashMap<String, String>();
		formData.put("userName", account);
		formData.put("password", password);
		formData.put("from", from);
		LoginResponse response=null;
		String body="";
		try {
			body = HttpRequest.post(PropertiesConfig.getApiUrl()+"/account")
			        .form(formData).body();
			 
             // No success check is made here: a parsed failure response is returned as is, so
             // callers must inspect its metadata, while a thrown exception leaves the result null.
             response=  gson.fromJson(body, new TypeToken<LoginResponse>(){}.getType());
		} catch (Exception e) {
		    LogUtil.upLoadLogE(EyeApplication.getInstance(),body,e.getStackTrace(),e.getClass().getSimpleName().toString(),this.getClass().getSimpleName(), "login");
		}
		
		return response;
	}
	@Override
	public APIResponse changeAccountPassword(String oldPassword, String newPassword, String confirmPassword) {
		
		// The new password goes out under the key password, and confirmPassword is sent exactly as
		// given; nothing is compared locally.
		Map<String, String> formData = new HashMap<String, String>();
		formData.put("oldPassword", oldPassword);
		formData.put("password", newPassword);
		formData.put("confirmPassword", confirmPassword);
          // No try block: network or parse errors propagate to the caller instead of producing a
          // null result.
          String body = HttpRequest.post(PropertiesConfig.getApiUrl()+"/account/password")
                        .header("access_token",application.getAccessToken())
                        .form(formData).body();
          APIResponse response= gson.fromJson(body, new TypeToken<APIResponse>(){}.getType());
          return response;
        
	}
	@Override
	public String timeline() {
		// Returns the raw timeline text for the caller to parse; exceptions from the request are
		// not caught here.
		return HttpRequest.get(PropertiesConfig.getApiUrl()+"/timeline")
		        .header("access_token",application.getAccessToken()).body();
	}
	@Override
	public String timeline(String relative_url) {
		// relative_url is appended after "/timeline/" unchanged, so it must already be a valid
		// path fragment and may carry its own query string.
		return HttpRequest.get(PropertiesConfig.getApiUrl()+"/timeline/"+relative_url)
				.header("access_token",application.getAccessToken()).body();
	  
	}
	@Override
	public String getUsers() {
		// The request is configured step by step and body() is read last, inside the try.
		HttpRequest request = HttpRequest.get(PropertiesConfig.getApiUrl()+"/Users");
		request.header("access_token",application.getAccessToken());
		String body="";
		try {
			body = request.body();
		} catch (Exception e) {
			// On failure the exception message is returned in place of a body, so callers cannot
			// tell server text from an error string by type alone.
			body= e.getMessage();
		}
		return body;
	}

	@Override
	public String publicTimeline() {
		// Same URL and header as timeline(); the raw body is returned and exceptions reach the
		// caller.
		HttpRequest request = HttpRequest.get(PropertiesConfig.getApiUrl()+"/timeline");
		request.header("access_token",application.getAccessToken());
		return request.body();
	}
	@Override
	public String getMomentDetail(String id) {
		String body="";
		try {
			// Any failure is swallowed and the empty string is returned, so an empty result means
			// either an empty reply or an error.
			body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/Moment/"+id).header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		return body;
	}
	
	@Override
	public String getMoment(String relative_Url){
		String body="";
		try {
			// Hits the same path as timeline(String) but swallows exceptions, returning the empty
			// string on failure.
			body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/timeline/"+relative_Url).header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		return body;
	}

	@Override
	public String refreshToken(String refresh_Token) {
		 // Sends the current access token in a header and the refresh token as a form field; the
		 // raw reply is returned for the caller to parse.
		 HttpRequest request = HttpRequest.post(PropertiesConfig.getApiUrl()+"/token");
		 request.header("access_token", application.getAccessToken());
		 
		 Map<String, String> formData = new HashMap<String, String>();
		 formData.put("refresh_token", refresh_Token);
			request.form(formData);
		


			return request.body();
	}
	@Override
	public String updateMessageMoment(String content, String target, String toid, String location, String mediaType,String upstreamid, boolean priority,String startTime, String endTime){
		Map<String, String> formData = new HashMap<String, String>();
		// The type field carries the caller's mediaType value, while mediatype is fixed to "text"
		// for this text-only post.
		formData.put("type", mediaType);
		formData.put("mediatype", "text");
		formData.put("content", content);
		formData.put("location", location);
		
		// target, toid and upstreamid are read with length() before the try, so they must be
		// non-null; an empty string simply leaves the field out of the form.
		if(target.length()>0)
			formData.put("target", target);
		if(toid.length()>0)
			formData.put("to", toid);
		if(upstreamid.length() > 0)
			formData.put("upstreamid", upstreamid);
		
		// Priority is sent only when true; otherwise the field is absent, unlike the JSON
		// variants, which always send "0" or "1".
		if(priority){
			formData.put("priority", "1");
		}
		// The time window is sent only when both ends are non-empty (TextUtils.isEmpty treats null
		// as empty); one end alone is dropped. The keys are spelled starttime and endTime.
		if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)) {
			formData.put("starttime", startTime);
			formData.put("endTime", endTime);
		}
		// The request is built outside the try, so errors raised while preparing it propagate,
		// while a failure inside body() yields the empty string.
		HttpRequest request = HttpRequest.post(PropertiesConfig.getApiUrl()+"/moment")
		        .header("access_token", application.getAccessToken()).form(formData);
		 
		String body="";
		try {
			body = request.body();
		} catch (Exception e) {
              
		}

		return body;
	}
	@Override
	public String updatePhotoMoment(List<MediaResourceDto> attachments,String content, String target, String toid, String location, String mediaType,String upstreamid, boolean priority,String startTime, String endTime) {
		
		// Builds the JSON variant of a photo post: attachments already uploaded are described by
		// MediaResourceDto entries rather than sent as files.
		PostTopicData postTopicData = new PostTopicData();
		postTopicData.setType(mediaType);
		postTopicData.setMediaType("image/png");
		postTopicData.setContent(content);
		postTopicData.setLocation(location);
		
		if(toid.length()>0)
			postTopicData.setTo(toid);
		if(target.length()>0)
			postTopicData.setTarget(target);
		if(upstreamid.length() > 0)
			postTopicData.setUpstreamid(upstreamid);
		// Priority is always sent explicitly here, "1" when pinned and "0" otherwise.
		if(priority){
			postTopicData.setPriority("1");
		}else {
			postTopicData.setPriority("0");
		}
		if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)) {
			postTopicData.setStarttime(startTime);
			postTopicData.setEndTime(endTime);
		}
		postTopicData.setAttachments(attachments);
		
		// The whole PostTopicData, including the attachment list, becomes one JSON document sent
		// as the request body with JSON content and accept types.
		String data = new Gson().toJson(postTopicData);   
		HttpRequest request = HttpRequest.post(PropertiesConfig.getApiUrl() + "/moment").contentType("application/json").accept("application/json") .header("access_token", application.getAccessToken()).send(data);
		String body="";
		try {
			body=request.body();
		} catch (Exception e) {
		}
		return body;
	}

	/**
	 * Multipart photo post that uploads the image file itself; it returns the empty string both
	 * when the file is missing and when the exchange throws.
	 */
	public String updatePhotoMoment(String fileName, String content, String target, String toid, String location, String mediaType, String file2, String upstreamid) {
		File file = new File(fileName);
		String response="";
		if (file.exists()) {
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
        HttpHeaders contentHeaders = new HttpHeaders();
        // Content goes as its own text/plain part with a UTF-8 charset, so non-ASCII text is
        // encoded predictably inside the multipart body.
        contentHeaders.setContentType(MediaType.valueOf(MediaType.TEXT_PLAIN+";charset=UTF-8"));

        HttpEntity<String> contentHttpEntity = new HttpEntity<String>(content, contentHeaders);
        // LinkedMultiValueMap keeps insertion order, so the parts are written in the order they
        // are added here.
        formData.add("type", mediaType);
		formData.add("mediatype", "image/png");
		formData.add("content", contentHttpEntity);
		formData.add("location", location);
		
		if(toid.length()>0)
			formData.add("to", toid);
		if(target.length()>0)
			formData.add("target", target);
		if(upstreamid.length() > 0)
			formData.add("upstreamid", upstreamid);
		
		// The primary image travels under the part name fieldNameHere; FileSystemResource streams
		// the file when the request is written.
		formData.add("fieldNameHere", new FileSystemResource(file));
		// A second image is attached under fieldNameHere1 only when file2 is non-empty; only its
		// length is tested before it is wrapped.
		if (file2.length()>0) {
		
		File file1 = new File(file2);
		formData.add("fieldNameHere1", new FileSystemResource(file1));
	}
		
	
		HttpHeaders headers = new HttpHeaders();
		headers.set("access_token", application.getAccessToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		// The access token and multipart content type sit on the outer headers, while each part
		// keeps its own headers.
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);

		// A new RestTemplate is created on every call; nothing is shared between uploads.
		RestTemplate restTemplate = new RestTemplate(true);
		
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/moment";
		response ="";
		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
			String body = responseEntity.getBody();
			response=body;
		} catch (Exception e) {
		}
		}
		return response;
	}

	@Override
	public String updateAudioMoment(String fileName, String content, String target, String toid, String location, String mediaType,String upstreamid, boolean priority,String startTime, String endTime) {
		// Same multipart shape as the photo upload but with mediatype audio/amr; it returns null
		// rather than the empty string when the file is missing or the exchange fails.
		File file = new File(fileName);
		String response = null;
		if (file.exists()) {
			MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
			HttpHeaders contentHeaders = new HttpHeaders();
			contentHeaders.setContentType(MediaType.valueOf(MediaType.TEXT_PLAIN+ ";charset=UTF-8"));

			HttpEntity<String> contentHttpEntity = new HttpEntity<String>(content,contentHeaders);
			formData.add("type", mediaType);
			formData.add("mediatype", "audio/amr");
			formData.add("content", contentHttpEntity);
			formData.add("location", location);
			if (toid.length() > 0)
				formData.add("to", toid);
			if (target.length() > 0)
				formData.add("target", target);
			if (upstreamid.length() > 0)
				formData.add("upstreamid", upstreamid);
			// As in the text post, priority appears only when true, and the time window only when
			// both ends are present.
			if (priority) {
				formData.add("priority", "1");
			}
			if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)) {
				formData.add("starttime", startTime);
				formData.add("endTime", endTime);
			}
			// The file's base name is sent as a separate fileName field alongside the file part
			// itself.
			formData.add("fileName", file.getName());
			formData.add("fieldNameHere", new FileSystemResource(file));

			HttpHeaders headers = new HttpHeaders();
			headers.set("access_token", application.getAccessToken());
			headers.setContentType(MediaType.MULTIPART_FORM_DATA);
			HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
					formData, headers);

			RestTemplate restTemplate = new RestTemplate(true);

			String postMomentUrl = PropertiesConfig.getApiUrl() + "/moment";
			response = null;
			try {
				ResponseEntity<String> responseEntity = restTemplate.exchange(
						postMomentUrl, HttpMethod.POST, requestEntity,
						String.class);
				String body = responseEntity.getBody();
				response = body;
			} catch (Exception e) {
			}
		}
		return response;
	}
	@Override
	public String updateAudioMoment(List<MediaResourceDto> attachments, String content, String target, String toid, String location, String mediaType,String upstreamid, boolean priority,String startTime, String endTime) {
		// JSON variant of the audio post: same payload shape as the JSON photo post, with
		// mediatype audio/amr and the already uploaded attachments listed in the body.
		PostTopicData postTopicData = new PostTopicData();
		postTopicData.setType(mediaType);
		postTopicData.setMediaType("audio/amr");
		postTopicData.setContent(content);
		postTopicData.setLocation(location);
		
		if(target.length()>0)
			postTopicData.setTarget(target);
		if(toid.length()>0)
			postTopicData.setTo(toid);
		if(target.length()>0)
			postTopicData.setTarget(target);
		if(upstreamid.length() > 0)
			postTopicData.setUpstreamid(upstreamid);
		if(priority){
			postTopicData.setPriority("1");
		}else {
			postTopicData.setPriority("0");
		}
		if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)) {
			postTopicData.setStarttime(startTime);
			postTopicData.setEndTime(endTime);
		}
		postTopicData.setAttachments(attachments);
		// Starts as the empty string, which is returned when serialization or the request throws.
		String body="";
		String data = new Gson().toJson(postTopicData);   
		try {
			body = HttpRequest.post(PropertiesConfig.getApiUrl() +"/moment").contentType("application/json").accept("application/json") .header("access_token", application.getAccessToken()).send(data).body();
		} catch (Exception e) {
        
		}
        return body;
		
	}
	@Override
	public String updateVideoMoment(List<MediaResourceDto> attachments, String content, String target, String toid, String location, String mediaType,String upstreamid, boolean priority,String startTime, String endTime) {
		// Video posts set objectType as well as type, both to the caller's mediaType, then send
		// the PostTopicData as JSON.
		PostTopicData postTopicData = new PostTopicData();
		postTopicData.setObjectType(mediaType);
		postTopicData.setType(mediaType);
		postTopicData.setMediaType("video/mp4");//image/png audio/amr video/mp4
		postTopicData.setContent(content);
		postTopicData.setLocation(location);
		if(toid.length()>0)
			postTopicData.setTo(toid);
		if(target.length()>0)
			postTopicData.setTarget(target);
		if(upstreamid.length() > 0)
			postTopicData.setUpstreamid(upstreamid);
		if(priority){//0不置顶 1置顶
			postTopicData.setPriority("1");
		}else {
			postTopicData.setPriority("0");
		}
		if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)) {
			postTopicData.setStarttime(startTime);
			postTopicData.setEndTime(endTime);
		}
		postTopicData.setAttachments(attachments);
		// Posts to the same /moment endpoint as the text, photo and audio variants; only the
		// payload differs.
		String url = PropertiesConfig.getApiUrl()+"/moment";
		String body="";
		String data = new Gson().toJson(postTopicData);   
		try {
			body=  HttpRequest.post(url).contentType("application/json").accept("application/json").header("access_token", application.getAccessToken()).send(data).body();
		} catch (Exception e) {
		}
        return body;
	}

	@Override
	public User getUser(String userId) {
		//TODO 未实现
		return null;
	}

	/**
	 * This and the remaining follow and paging operations return null without making any request,
	 * so callers must handle a null result.
	 */
	@Override
	public User follow(String userId) {
		return null;
	}

	@Override
	public Boolean isFollowing(String userId) {
		return null;
	}

	@Override
	public User unfollow(String userId) {
		return null;
	}

	@Override
	public PageIterator<User> pageFollowers(String userId, int page,
			int pageSize) {
		return null;
	}

	@Override
	public PageIterator<User> pageFollowers(int page, int pageSize) {
		return null;
	}

	@Override
	public PageIterator<User> pageFollowing(int page, int pageSize) {
		return null;
	}

	@Override
	public PageIterator<User> pageFollowing(String userId, int page, int pageSize) {
		return null;
	}

	@Override
	public PageIterator<Event> pageUserReceivedEvents(String userId,
			boolean following, int page, int pageSize) {
		return null;
	}

	@Override
	public String requestLocate() {
		// POSTs to /Locate with only the token header; getLocate below reads the same path with
		// GET.
		HttpRequest request = HttpRequest.post(PropertiesConfig.getApiUrl()+"/Locate");
		request.header("access_token",application.getAccessToken());
		return request.body();
	}
	@Override
	public MyKidResponse getMeKid(String deviceno, String os, String width, String height) {
		// No try block: a failed request or unparseable body reaches the caller as an exception.
		String body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/me/kid")
				.header("access_token",application.getAccessToken()).body();
		MyKidResponse response =  gson.fromJson(body, new TypeToken<MyKidResponse>(){}.getType());
		return response;
	}
	@Override
	public FamilyResponse getMyFamily() {
		// Parses /me/family directly into a FamilyResponse; errors propagate.
		String body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/me/family").header("access_token",application.getAccessToken()).body();
		return gson.fromJson(body, new TypeToken<FamilyResponse>(){}.getType());
	}
	@Override
	public MyKidResponse updateMeKid(String fullName,String sex, String birth,String number,String start,String phone,String address,String emergencyPhone,String parent,String nickName) {

		Map<String, String> formData = new HashMap<String, String>();
		// fullName is sent twice, under fullName and under name, so both keys carry the same
		// value.
		formData.put("fullName",fullName);
		formData.put("name",fullName);
		formData.put("sex",sex);
		formData.put("birth",birth);
		formData.put("number",number);
		formData.put("start",start);
		formData.put("phone",phone);
		formData.put("address",address);
		formData.put("emergencyPhone",emergencyPhone);//紧急联系人
		formData.put("parent",parent);
		formData.put("nickName",nickName);
		// Any failure, including a parse error, returns null instead of throwing.
		try {
			String body = HttpRequest.post(PropertiesConfig.getApiUrl()+"/me/kid").header("access_token",application.getAccessToken()).form(formData).body();
			return gson.fromJson(body, new TypeToken<MyKidResponse>(){}.getType());
		} catch (Exception e) {
			return null;
		}
	}
	@Override
	public LoginResponse getme(String deviceno, String os, String width, String height) {
		LoginResponse response=  null;
		Map<String, String> formData = new HashMap<>();
		// The device description is one hand-built string sent as a header, not a form field; for
		// example "abc", "7.0", "1080", "1920" gives
		// {device_id:'abc',os:'7.0',hardware:'android',width:1080,height:1920}, with width and
		// height left unquoted.
		formData.put("device", "{device_id:'"+deviceno+"',os:'"+os+"',hardware:'android',width:"+width+",height:"+height+"}");
		// The access token goes into the same map, so headers(formData) sends both entries as
		// request headers.
		formData.put("access_token",application.getAccessToken());
		try {
			String body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/me").headers(formData).body();
			 response = gson.fromJson(body, new TypeToken<LoginResponse>(){}.getType());
		} catch (Exception e) {
			
		}
		
		// Null when the request or parse throws; otherwise the parsed response, whatever its
		// metadata says.
		return response;
	}
	@Override
	public String postLogFile(String deviceno, String os, String width, String height, String fileName) {
		File file = new File(fileName);
		String response=null;
		// Uploads a log file to /debug/dump; a missing file or a failed exchange both return null.
		if(file.exists()){
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("fileName", file.getName());
		formData.add("fieldNameHere", new FileSystemResource(file));
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		// This upload carries the device header plus AppName and Version taken from
		// UserAgentManager instead of an access token.
		headers.set("device", "{device_id:'"+deviceno+"',os:'"+os+"',hardware:'android',width:"+width+",height:"+height+"}");
		headers.set("AppName", UserAgentManager.getInstance().getUserAgent().getAppName());
		headers.set("Version", UserAgentManager.getInstance().getUserAgent().getAppVersion());
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);
		RestTemplate restTemplate = new RestTemplate(true);
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/debug/dump";
		response =null;
		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
			String body = responseEntity.getBody();
			response= body;
		} catch (Exception e) {
		}
		}
		return response;
	}
	@Override
	public LoginResponse updateMe(String fullName, String nickName, String sex,	String birthday, String qq, String weixin, String email,
			String mobile, String phone, String address) {
		LoginResponse response = null;
		// Builds the profile edit form; each value is put as given, and a null from the caller is
		// passed straight to the form call.
		Map<String, String> formData = new HashMap<>();
		formData.put("fullName",fullName);
		formData.put("sex",sex);
		formData.put("birthday",birthday);
		formData.put("qq",qq);
		formData.put("weixin",weixin);
		formData.put("email",email);
		formData.put("mobile",mobile);
		formData.put("phone",phone);
		formData.put("address",address);
		try {
			String body = HttpRequest.post(PropertiesConfig.getApiUrl()+"/account/edit").header("access_token",application.getAccessToken()).form(formData).body();
			response = gson.fromJson(body, new TypeToken<LoginResponse>(){}.getType());
		} catch (Exception e) {
		}
		
		// Null on any failure; otherwise the parsed LoginResponse returned by /account/edit.
		return response;
	}
	@Override
	public String updateMeCover(String fileName) {
	     String coverUrl=null;
		 File file = new File(fileName);
			
			// Returns the new cover URL only when the file exists and the server reports success;
			// null otherwise.
			if (file.exists()) {
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("fileName", file.getName());
		formData.add("fieldNameHere", new FileSystemResource(file));
		HttpHeaders headers = new HttpHeaders();
		headers.set("access_token",application.getAccessToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);
		RestTemplate restTemplate = new RestTemplate(true);
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/me/cover";
		// No try block here: exchange and parse errors propagate, and a null parse result makes
		// the metadata call throw.
		ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
		String body = responseEntity.getBody();
		LoginResponse response= gson.fromJson(body, new TypeToken<LoginResponse>(){}.getType());
         if(response.get_metadata().isSucessful()){
             coverUrl= response.getData().getCover();
         }
			}
         return coverUrl;
	}
	@Override
	public String updateMePic(String fileName,String userid) {
		 String invCode=null;
		 File file = new File(fileName);
			
			// Uploads to /{userid}/pic; on success invCode takes the picture URL from the response
			// data, otherwise it stays null.
			if (file.exists()) {
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		formData.add("fileName", file.getName());
		formData.add("fieldNameHere", new FileSystemResource(file));
		HttpHeaders headers = new HttpHeaders();
		headers.set("access_token",application.getAccessToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);

		RestTemplate restTemplate = new RestTemplate(true);
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/"+userid+"/pic";
		// Everything from the exchange through the metadata check sits in the try, so any failure
		// simply leaves the result null.
		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
			String body = responseEntity.getBody();
			LoginResponse response= gson.fromJson(body, new TypeToken<LoginResponse>(){}.getType());
             if(response.get_metadata().isSucessful()){
                 invCode= response.getData().getPic();
             }
		} catch (Exception e) {
		}
			}
		return invCode;
	}
	@Override
	public String likeMoment(String momentid) {
		// POSTs to /like/{momentid} with no body and returns the raw reply; exceptions reach the
		// caller.
		HttpRequest request  = HttpRequest.post(PropertiesConfig.getApiUrl()+"/like/"+momentid);
		request.header("access_token",application.getAccessToken());
		return request.body();
	}
	@Override
	public String replyMessageMoment(String momentid, String content, String to, String location,String media_type){
		Map<String, String> formData = new HashMap<String, String>();
		// A text comment: mediatype is fixed to text/plain, and the reply target is sent under the
		// key with, but only when non-empty.
		formData.put("mediatype", "text/plain");
		formData.put("content", content);
		formData.put("location", location);
		
		if(to.length()>0)
			formData.put("with", to);
		
		String body=null;
		// Null on failure, so callers can distinguish an exception from an empty reply.
		try {
			HttpRequest request = HttpRequest.post(PropertiesConfig.getApiUrl()+"/comment/"+momentid).header("access_token",application.getAccessToken())
					.form(formData);
			request.created();
			body = request.body();
		} catch (Exception e) {
		}
		
		return body;
	}

	@Override
	public String replyPhotoMoment(String momentid, String fileName, String content, String to, String location,String objectType) {
		File file = new File(fileName);
		String response=null;
		if(file.exists()){
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		HttpHeaders contentHeaders = new HttpHeaders();
		contentHeaders.setContentType(MediaType.valueOf(MediaType.TEXT_PLAIN+ ";charset=UTF-8"));
		HttpEntity<String> contentHttpEntity = new HttpEntity<String>(content,contentHeaders);
		formData.add("objecttype", objectType);
        formData.add("mediatype", "image/png");
		formData.add("content", contentHttpEntity);
        formData.add("location", location);
		
		if(to.length()>0)
			formData.add("with", to);
		formData.add("fileName", file.getName());
		formData.add("fieldNameHere", new FileSystemResource(file));
		HttpHeaders headers = new HttpHeaders();
		headers.set("access_token",application.getAccessToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);
		RestTemplate restTemplate = new RestTemplate(true);
		// Every file reply posts to /comment/{momentid}; the photo, audio, video and generic
		// variants differ only in their mediatype part.
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/comment/"+momentid;
		response =null;
		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
			String body = responseEntity.getBody();
			response=body;
		} catch (Exception e) {
		}
		}
		
		return response;
	}

	@Override
	public String replyAudioMoment(String momentid, String fileName, String content, String to, String location,String objectType) {
		File file = new File(fileName);
		String response=null;
		if(file.exists()){
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		HttpHeaders contentHeaders = new HttpHeaders();
		contentHeaders.setContentType(MediaType.valueOf(MediaType.TEXT_PLAIN+ ";charset=UTF-8"));
		HttpEntity<String> contentHttpEntity = new HttpEntity<String>(content,contentHeaders);
		formData.add("objecttype", objectType);
		formData.add("mediatype", "audio/amr");
		formData.add("content", contentHttpEntity);
		formData.add("location", location);
		
		if(to.length()>0)
			formData.add("with", to);
		formData.add("fileName", file.getName());
		formData.add("fieldNameHere", new FileSystemResource(file));
		HttpHeaders headers = new HttpHeaders();
		headers.set("access_token",application.getAccessToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);
		RestTemplate restTemplate = new RestTemplate(true);
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/comment/"+momentid;
		response =null;
		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
			String body = responseEntity.getBody();
			response=body;
		} catch (Exception e) {
		}
		}
		
		return response;
	}

	@Override
	public String replyVideoMoment(String momentid, String fileName, String content, String to, String location,String objectType) {
		File file = new File(fileName);
		String response=null;
		if(file.exists()){
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		HttpHeaders contentHeaders = new HttpHeaders();
		contentHeaders.setContentType(MediaType.valueOf(MediaType.TEXT_PLAIN+ ";charset=UTF-8"));
		HttpEntity<String> contentHttpEntity = new HttpEntity<String>(content,contentHeaders);
		formData.add("objecttype", objectType);
		formData.add("mediatype", "video/mp4");
		formData.add("content", contentHttpEntity);
		formData.add("location", location);
		
		if(to.length()>0)
			formData.add("with", to);
		formData.add("fileName", file.getName());
		formData.add("fieldNameHere", new FileSystemResource(file));
		HttpHeaders headers = new HttpHeaders();
		headers.set("access_token",application.getAccessToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);
		RestTemplate restTemplate = new RestTemplate(true);
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/comment/"+momentid;
		response =null;
		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
			String body = responseEntity.getBody();
			response=body;
		} catch (Exception e) {
		}
		}
		
		return response;
	}
	@Override
	public String replyMessageMomentWithAttached(String momentid, String content, String fileName, String to, String location,String objectType) {
		File file = new File(fileName);
		String response=null;
		if(file.exists()){
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		HttpHeaders contentHeaders = new HttpHeaders();
		contentHeaders.setContentType(MediaType.valueOf(MediaType.TEXT_PLAIN+ ";charset=UTF-8"));
		HttpEntity<String> contentHttpEntity = new HttpEntity<String>(content,contentHeaders);
		formData.add("objecttype", objectType);
		formData.add("mediatype", "application/octet-stream");
		formData.add("content", contentHttpEntity);
		formData.add("location", location);
		
		if(to.length()>0)
			formData.add("with", to);
		
		formData.add("fileName", file.getName());
		formData.add("fieldNameHere", new FileSystemResource(file));
		HttpHeaders headers = new HttpHeaders();
		headers.set("access_token",application.getAccessToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);
		RestTemplate restTemplate = new RestTemplate(true);
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/comment/"+momentid;
		response =null;
		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
			String body = responseEntity.getBody();
			response=body;
		} catch (Exception e) {
		}
		}
		return response;
	}

	@Override
	public String updateMessageMomentWithAttached(String momentid,String content, String fileName, String to, String location,String objectType) {
		File file = new File(fileName);
		String response=null;
		if(file.exists()){
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
		HttpHeaders contentHeaders = new HttpHeaders();
		contentHeaders.setContentType(MediaType.valueOf(MediaType.TEXT_PLAIN+ ";charset=UTF-8"));
		HttpEntity<String> contentHttpEntity = new HttpEntity<String>(content,contentHeaders);
		formData.add("objecttype", objectType);
		formData.add("mediatype", "application/octet-stream");
		formData.add("content", contentHttpEntity);
		formData.add("location", location);
		
		if(to.length()>0)
			formData.add("with", to);
		formData.add("fileName", file.getName());
		formData.add("fieldNameHere", new FileSystemResource(file));
		HttpHeaders headers = new HttpHeaders();
		headers.set("access_token",application.getAccessToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);
		RestTemplate restTemplate = new RestTemplate(true);
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/comment/"+momentid;
		response =null;
		try {
			ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
			String body = responseEntity.getBody();
			response=body;
		} catch (Exception e) {
		}
		}
		return response;
	}
	@Override
	public String confirmMeWebLogin(String exchangeToken) {
		String response= null;
		try {
			// The exchange token goes in the query string of a POST with no body; null is returned
			// on failure.
			response= HttpRequest.post(PropertiesConfig.getApiUrl()+"/me/confirm?exchange_token="+exchangeToken).header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		return response;
	}
	
	@Override
	public PhotosWallResponse getPhotosWall(String last,String size){
		String followUrl = PropertiesConfig.getApiUrl()+"/me/photos";
		// size always opens the query with '?', defaulting to 200 when empty, so last can be
		// appended with '&'; for example size "50" and last "123" give
		// /me/photos?size=50&last=123.
		if(size.length()>0){
			followUrl +="?size="+size;
		}else {
			followUrl +="?size=200";
		}
		if (last.length()>0) {
			followUrl+="&last="+last;
		}
		try {
			String body=HttpRequest.get(followUrl).header("access_token",application.getAccessToken()).body();
			PhotosWallResponse response= gson.fromJson(body,new TypeToken<PhotosWallResponse>(){}.getType());
			 // Returns the response only when its metadata reports success; a null parse result
			 // makes this call throw, and the catch turns that into null too.
			 if(response.get_metadata().isSucessful()){
				 return response;
			 }
		} catch (Exception e) {
		}
		return null;
	}
	
	@Override
	public PhotosWallResponse getPhotosWallWithRelativeUrl(String followUrl,String last,String size){
		// Strips the literal template suffix "?last={last}&size={size}" before adding real values;
		// the suffix must match exactly or it stays in place and a second query part is appended.
		followUrl = followUrl.replace("?last={last}&size={size}", "");
		if(size.length()>0){
			followUrl +="?size="+size;
		}else {
			followUrl +="?size=200";
		}
		if (last.length()>0) {
			followUrl+="&last="+last;
		}
		try {
			// The cleaned fragment is appended after /me/photos; for example
			// "/abc?last={last}&size={size}" with empty last and size becomes
			// /me/photos/abc?size=200.
			String body=HttpRequest.get(PropertiesConfig.getApiUrl()+"/me/photos"+followUrl).header("access_token",application.getAccessToken()).body();
			PhotosWallResponse response= gson.fromJson(body,new TypeToken<PhotosWallResponse>(){}.getType());
			 if(response.get_metadata().isSucessful()){
				 return response;
			 }
		} catch (Exception e) {
		}
		return null;
	}
	@Override
	public String getCircles() {
		String body=null;
		
		try {
			// Returns the raw circles text, or null when the request throws.
			body =HttpRequest.get(PropertiesConfig.getApiUrl()+"/me/circles").header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		
		return body;
	}

	
	@Override
	public String optFriends(String userId, String action) {
		
		String body="";
		try {
			// action is concatenated straight after userId with no separator, so any slash must be
			// part of action; for example userId "42" and action "/accept" give
			// /friends/42/accept.
			body =HttpRequest.post(PropertiesConfig.getApiUrl()+"/friends"+"/"+userId+action).header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		
		return body;
	}

	@Override
	public String getFriends() {
		String body="";
		try {
			// Raw friends list; the empty string on failure.
			body =HttpRequest.get(PropertiesConfig.getApiUrl()+"/friends").header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		
		return body;
	}

	@Override
	public String getAtFriends() {
		// The list of contacts that can be mentioned comes from /me/contacts, not /friends.
		String url=PropertiesConfig.getApiUrl()+"/me/contacts";

		String body="";
		try {
			body =HttpRequest.get(url).header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		
		return body;
	}

	@Override
	public String searchFriends(String query) {
		String body="";
		try {
			// The query is appended unencoded, so spaces or reserved characters in it change the
			// URL.
			body =HttpRequest.get(PropertiesConfig.getApiUrl()+"/users?q="+query).header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		
		return body;
	}

	@Override
	public String attachedAudio(String momentId, String audioPath) {
		File file = new File(audioPath);
		String response="";
		// Uploads an audio file as an attachment of an existing moment; the empty string comes
		// back when the file is missing.
		if (file.exists()) {
		MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
        HttpHeaders contentHeaders = new HttpHeaders();
        contentHeaders.setContentType(MediaType.valueOf(MediaType.TEXT_PLAIN+";charset=UTF-8"));

		formData.add("fileName", file.getName());
		formData.add("fieldNameHere", new FileSystemResource(file));
		HttpHeaders headers = new HttpHeaders();
		headers.set("access_token", application.getAccessToken());
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);

		RestTemplate restTemplate = new RestTemplate(true);
		
		String postMomentUrl = PropertiesConfig.getApiUrl() +"/moment/"+momentId+"/attachments";
		// No try block: a failing exchange propagates to the caller instead of yielding the empty
		// string.
		ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
		String body = responseEntity.getBody();
		response= body;
		}
		return response;
	}
	@Override
	public String getObjectType() {
		String body=null;
		
		try {
			// Raw list of object types from /objects, or null on failure.
			body =HttpRequest.get(PropertiesConfig.getApiUrl()+"/objects").header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		
		return body;
	}
	@Override
	public NoticesCountResponse getNoticesCount() {
		NoticesCountResponse noticesCountResponse=null;
		try {
			// Null when the request or parse throws; otherwise the parsed count response, with no
			// metadata check.
			String body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/me/notices/count")
					.header("access_token",application.getAccessToken()).body();
			 noticesCountResponse = gson.fromJson(body, new TypeToken<NoticesCountResponse>(){}.getType());
		} catch (Exception e) {
			
		}
		return noticesCountResponse;
	}
	@Override
	public String getMyClass() {
		// School and class ids come from the application, so they must already be set before this
		// is called; no catch, so errors propagate.
		String body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/schools/"+application.getSchoolId()+"/classes/"+application.getClassesId()).header("access_token",application.getAccessToken()).body();
		return body;
	}
	@Override
	public String getClassMember(String classId) {
		// Uses the caller's class id but still takes the school id from the application.
		String body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/schools/"+application.getSchoolId()+"/classes/"+classId).header("access_token",application.getAccessToken()).body();
		return body;
	}
	@Override
	public boolean refreshDevice(String deviceno, String os, String width,String height,String device_token) {
		Map<String, String> formData = new HashMap<>();
		// Same hand-built device string as getme, with a quoted token field added at the end, sent
		// as a header together with the access token.
		formData.put("device", "{device_id:'"+deviceno+"',os:'"+os+"',hardware:'android',width:"+width+",height:"+height+",token:'"+device_token+"'}");
		formData.put("access_token",application.getAccessToken());
		boolean flag=false;
		try {
			String body = HttpRequest.post(PropertiesConfig.getApiUrl()+"/me/device").headers(formData).body();
			 LoginResponse response = gson.fromJson(body, new TypeToken<LoginResponse>(){}.getType());
			 // True only when the reply parses and its metadata reports success; any exception,
			 // including a null parse result, leaves the flag false.
			 flag = response.get_metadata().isSucessful();
		} catch (Exception e) {
			
		}
		return flag;
	}
	@Override
	public String getTopics(String id, String last, String size) {
		String result = "";
		try {
			// The id forms the first path segment, as in /{id}/topics.
			String url = PropertiesConfig.getApiUrl()+"/";
			url+= id+"/topics";
			if(size.length()>0){
				url +="?size="+size;
			}else {
				url +="?size=200";
			}
			// Unlike the photo wall, last is always sent, defaulting to 0; for example id "99"
			// with empty size and last gives /99/topics?size=200&last=0.
			if (last.length()>0) {
				url+="&last="+last;
			}else {
				url+="&last=0";
			}
	
			result = HttpRequest.get(url).header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		return result;
	}
	@Override
	public String getEvents(String id, String last, String size) {
		String result = "";
		try {
			String url = PropertiesConfig.getApiUrl()+"/";
			// Same paging rules as getTopics, applied to /{id}/events.
			url+= id+"/events";
			if(size.length()>0){
				url +="?size="+size;
			}else {
				url +="?size=200";
			}
			if (last.length()>0) {
				url+="&last="+last;
			}else {
				url+="&last=0";
			}
	
			result = HttpRequest.get(url).header("access_token",application.getAccessToken()).body();
		} catch (Exception e) {
		}
		return result;
	}
	@Override
	public MenusResponse getMenus(String schoolId, String start) {
		try {
			String url="/"+schoolId+"/menus";
			// start is an optional filter added only when non-empty; the result is null unless the
			// reply parses and reports success.
			if (start.length()>0) {
				url+="?start="+start;
			}
			String body=HttpRequest.get(PropertiesConfig.getApiUrl()+url).header("access_token",application.getAccessToken()).body();
			MenusResponse response= gson.fromJson(body,new TypeToken<MenusResponse>(){}.getType());
			 if(response.get_metadata().isSucessful()){
				 return response;
			 }
		} catch (Exception e) {
		}
		return null;
	
	}
	@Override
	public CoursesResponse getFeedbacks(String schoolId, String start) {
		String url="/"+schoolId+"/feedbacks";
		if (start.length()>0) {
			url+="?start="+start;
		}
		// No try block here: request errors propagate, and a null parse result makes the metadata
		// check throw instead of returning null.
		String body=HttpRequest.get(PropertiesConfig.getApiUrl()+url).header("access_token",application.getAccessToken()).body();
		CoursesResponse response = gson.fromJson(body,new TypeToken<CoursesResponse>(){}.getType());
		 return response.get_metadata().isSucessful()?response:null;
	
	}
	@Override
	public LocateResponse getLocate() {
		// Parses the GET /Locate reply directly; errors propagate.
		String body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/Locate").header("access_token",application.getAccessToken()).body();
		return gson.fromJson(body,new TypeToken<LocateResponse>(){}.getType());
	}
	@Override
	public SettingsResponse getPrefSettings() {
		SettingsResponse response = null;
		try {
			String body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/settings").header("access_token",application.getAccessToken()).body();
			// Null when the request or parse throws; getSettings below returns the same endpoint's
			// raw text instead.
			response = gson.fromJson(body, new TypeToken<SettingsResponse>(){}.getType());
		} catch (Exception e) {
			
		}
		return response;
	}
	@Override
	public String updatePrefSettings(MySettingsData mySettingsData) {
		String result=null;
		Map<String, String> formData=new HashMap<>();
		// Each flag is converted with String.valueOf, so the form carries the literal strings
		// "true" and "false".
		formData.put("checkin", String.valueOf(mySettingsData.isCheckin()));
		formData.put("commentUpdate", String.valueOf(mySettingsData.isCommentUpdate()));
		formData.put("homework", String.valueOf(mySettingsData.isHomework()));
		formData.put("homebook", String.valueOf(mySettingsData.isHomebook()));
		formData.put("medicine", String.valueOf(mySettingsData.isMedicine()));
		formData.put("commentUpdate", String.valueOf(mySettingsData.isCommentUpdate()));
		formData.put("likesUpdates", String.valueOf(mySettingsData.isLikesUpdates()));
		formData.put("mentionsUpdates", String.valueOf(mySettingsData.isMentionsUpdates()));
		formData.put("notice", String.valueOf(mySettingsData.isNotice()));
		try {
			String body = HttpRequest.post(PropertiesConfig.getApiUrl()+"/settings").header("access_token",application.getAccessToken()).form(formData).body();
			// Success is detected by searching the raw body for the characters "200" anywhere; any
			// body containing them yields "OK", and everything else, including a thrown exception,
			// yields null.
			if(body.contains("200")){
				result="OK";
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	@Override
	public HealthListResponse getHealthList(String id, String last,String size) {
		String url = "/"+id+"/healths";
		// Same size and last defaults as getTopics, so an empty size and last give
		// /{id}/healths?size=200&last=0.
		if (size.length()>0) {
			url+="?size="+size;
		}else {
			url+="?size=200";
		}
		if(last.length()>0){
			url+="&last="+last;
		}else {
			url+="&last=0";
		}
		
		// No try block: request and parse errors reach the caller.
		String body = HttpRequest.get(PropertiesConfig.getApiUrl()+url)
		.header("access_token",application.getAccessToken()).body();
		return gson.fromJson(body, new TypeToken<HealthListResponse>(){}.getType());
	}
	@Override
	public HealthDetailResponse getHealthDetail(String userId, String healthId) {
		String url = "/"+userId+"/healths/"+healthId;
		// Path is /{userId}/healths/{healthId}; errors propagate.
		String body = HttpRequest.get(PropertiesConfig.getApiUrl()+url).header("access_token",application.getAccessToken()).body();
		return gson.fromJson(body, new TypeToken<HealthDetailResponse>(){}.getType());
	}

	@Override
	public String getSettings(){
		String body = "";
		try {
			// Raw settings text, or the empty string when the request throws.
			body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/settings").header("access_token",application.getAccessToken()).body();
		}catch (Exception e){

		}
		return body;
	}
	@Override
	public String removeMomentComment(String commentId) {
		String result="";
		try{
			// Sends a DELETE for one comment and returns the raw reply, or the empty string on
			// failure.
			result =	HttpRequest.delete(PropertiesConfig.getApiUrl()+"/comment/"+commentId).header("access_token",application.getAccessToken()).body();
		}catch(Exception e){
		}
		return result;
	}

	@Override
	public String removeMoment(String commentId) {
		String result="";
		try{
			// The id given here is placed under /moment/, so it deletes a moment by that id.
			result =	HttpRequest.delete(PropertiesConfig.getApiUrl()+"/moment/"+commentId).header("access_token",application.getAccessToken()).body();
		}catch(Exception e){
		}
		return result;
	}

	public String removeHomeWork(String momentId) {
		String result="";
		try{
			// Deletes under /homeworks/ with the given id; the empty string on failure.
			result =	HttpRequest.delete(PropertiesConfig.getApiUrl()+"/homeworks/"+momentId).header("access_token",application.getAccessToken()).body();
		}catch(Exception e){
		}
		return result;
	}

	@Override
	public String approvalMoment(String momentId){
		String result="";
		try{
			// POST with no body to /moment/{id}/approve; the empty string on failure.
			result = HttpRequest.post(PropertiesConfig.getApiUrl()+"/moment/"+momentId+"/approve").header("access_token",application.getAccessToken()).body();
		}catch(Exception e){
		}
		return result;
	}

	@Override
	public String checkVersion(String deviceType, String packageName, String versionCode, String versionName) {
		// Parameters go into the query in this order, unencoded: deviceType, name (the package
		// name), versionName, versionCode.
		StringBuilder urlBuilder=new StringBuilder("/app/updates?");
		urlBuilder.append("deviceType="+deviceType);
		urlBuilder.append("&name="+packageName);
		urlBuilder.append("&versionName="+versionName);
		urlBuilder.append("&versionCode="+versionCode);
		String url = urlBuilder.toString();
		String result="";
		try{
			// The token is read from EyeApplication.getInstance() at call time rather than through
			// the field.
			String token = EyeApplication.getInstance().getAccessToken();
			result = HttpRequest.get(PropertiesConfig.getApiUrl()+url).header("access_token",token).body();
		}catch(Exception e){
		}
		return result;
	}

	@Override
	public String checkin(List<KaoQingData> list) {
		Map<String, String> formData = new HashMap<String, String>();
		// The whole attendance list is serialized into one form field, models, as a JSON array;
		// two records give models=[{...},{...}].
		formData.put("models", new Gson().toJson(list));
		String result="";
		try {
			String body= HttpRequest.post(PropertiesConfig.getApiUrl()+"/moment/checkin").header("access_token",application.getAccessToken()).form(formData).body();
			// "OK" is returned only when the reply text contains "OK" anywhere; otherwise, or on
			// any exception, the result stays the empty string.
			if(body.contains("OK")){
				result = "OK";
			}

		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public String checkout(List<KaoQingData> list) {

		String result="";
		try {
			Map<String, String> formData = new HashMap<String, String>();
			formData.put("models", new Gson().toJson(list));
			// Same shape as checkin, posting the serialized list to /moment/checkout.
			String body= HttpRequest.post(PropertiesConfig.getApiUrl()+"/moment/checkout").header("access_token",application.getAccessToken()).form(formData).body();
			if(body.contains("OK")){
				result = "OK";
			}

		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public String leave(List<KaoQingData> list) {
		Map<String, String> formData = new HashMap<String, String>();
		formData.put("models", new Gson().toJson(list));
		String result="";
		try {
			// Same shape as checkin, posting the serialized list to /moment/leave.
			String body= HttpRequest.post(PropertiesConfig.getApiUrl()+"/moment/leave").header("access_token",application.getAccessToken()).form(formData).body();
			if(body.contains("OK")){
				result = "OK";
			}

		} catch (Exception e) {
		}
		return result;
	}
	@Override
	public String updatePhotoMoment(List<MediaResourceDto> attachments,String content, String target, String toid, String location, String mediaType, String fileName,
			String upstreamid, boolean priority,String startTime, String endTime) {
		// A non-empty fileName selects a multipart upload of that file; an empty one selects a
		// JSON post that relies only on the attachment descriptors.
		if(fileName.length()>0){
			File file = new File(fileName);
			String response=null;
			// When the file is missing, response stays null and is returned without any request
			// being made.
			if(file.exists()){
				MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
				HttpHeaders contentHeaders = new HttpHeaders();
				contentHeaders.setContentType(MediaType.valueOf(MediaType.TEXT_PLAIN+";charset=UTF-8"));
				HttpEntity<String> contentHttpEntity = new HttpEntity<String>(content, contentHeaders);
				formData.add("type", mediaType);
				formData.add("mediatype", "image/png");
				formData.add("content", contentHttpEntity);
				formData.add("location", location);

				if(target.length()>0)
					formData.add("target", target);
				if(toid.length()>0)
					formData.add("to", toid);
				if(upstreamid.length() > 0)
					formData.add("upstreamid", upstreamid);
				if(priority)
					formData.add("priority", "1");
				if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)) {
					formData.add("starttime", startTime);
					formData.add("endTime", endTime);
				}

				formData.add("fieldNameHere", new FileSystemResource(file));

				// The attachment list also travels as a JSON string in its own attachments part,
				// next to the uploaded file.
				formData.add("attachments", new Gson().toJson(attachments));

				HttpHeaders headers = new HttpHeaders();
				headers.set("access_token", application.getAccessToken());
				headers.setContentType(MediaType.MULTIPART_FORM_DATA);
				HttpEntity<MultiValueMap<String, Object>> requestEntity= new HttpEntity<MultiValueMap<String, Object>>(formData, headers);

				RestTemplate restTemplate = new RestTemplate(true);
				String postMomentUrl = PropertiesConfig.getApiUrl() + "/moment";
				// The exchange is not wrapped in a try, so upload failures propagate to the
				// caller.
				ResponseEntity<String> responseEntity = restTemplate.exchange(postMomentUrl, HttpMethod.POST, requestEntity, String.class);
				String body = responseEntity.getBody();
				response = body;
			}
			return response;
		}else{
			// JSON branch: same payload as updateVideoMoment but marked image/png; the request is
			// not wrapped in a try, so errors propagate.
			PostTopicData postTopicData = new PostTopicData();
			postTopicData.setObjectType(mediaType);
			postTopicData.setType(mediaType);
			postTopicData.setMediaType("image/png");//image/png audio/amr video/mp4
			postTopicData.setContent(content);
			postTopicData.setLocation(location);
			if(toid.length()>0)
				postTopicData.setTo(toid);
			if(target.length()>0)
				postTopicData.setTarget(target);
			if(upstreamid.length() > 0)
				postTopicData.setUpstreamid(upstreamid);
			if(priority){//0不置顶 1置顶
				postTopicData.setPriority("1");
			}else {
				postTopicData.setPriority("0");
			}
			if (!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)) {
				postTopicData.setStarttime(startTime);
				postTopicData.setEndTime(endTime);
			}
			postTopicData.setAttachments(attachments);

			String url = PropertiesConfig.getApiUrl()+"/moment";
			String body= HttpRequest.post(url).contentType("application/json").accept("application/json").header("access_token", application.getAccessToken()).send(new Gson().toJson(postTopicData)).body();
			return body;
		}
	}

	public String SendMsg(PostTopicData postTopicData) {
		String data = new Gson().toJson(postTopicData);
		String url = PropertiesConfig.getApiUrl()+"/moment";
		// A non-empty moment id turns the post into a comment on that moment at /comment/{id};
		// otherwise it creates a new moment at /moment, with the same JSON body either way.
		if(!TextUtils.isEmpty(postTopicData.getMomentID())){
			url=PropertiesConfig.getApiUrl()+"/comment/"+postTopicData.getMomentID();
		}
		String body=HttpRequest.post(url).contentType("application/json").accept("application/json").header("access_token", application.getAccessToken()).send(data).body();
		return body;
	}

	/**
	 * Returns null without any request.
	 */
	@Override
	public NewTopicFunction getNewTopicFunction() {
		return null;
	}
	/**
	 * 判断用户是否绑定手机号码
	 */
	public boolean getIsNotBindPhone() {
		/**
		 * 将Json格式的数据转为Bean对象
		 */
		CommentResponse responseBean;
		// Returns true when the parsed data is anything other than the exact string "true",
		// including a missing data field; it returns false when the parse yields null or anything
		// throws, the same result as a server answer of "true".
		try {
			String body = HttpRequest.get(PropertiesConfig.getApiUrl()+"/account/judgeUserBindPhone").header("access_token",application.getAccessToken()).body();
			// A local Gson shadows the shared field here; with default settings both parse the
			// same way.
			Gson gson = new Gson();
			responseBean = gson.fromJson(body, new TypeToken<CommentResponse>(){}.getType());
			// 返回值存在,根据返回值判断是否绑定手机号码
			if (responseBean != null) {
				//获取回传并且返回
				return !"true".equals(responseBean.getData());
			}
		} catch (Exception e) {
			// Unlike most methods here, the failure is printed rather than silently dropped, and
			// the method still returns false.
			e.printStackTrace();
		}
		return false;
	}
	public String postShare(String data,String access_token){
		// Uses the access token passed by the caller instead of the application's, and sends the
		// prepared JSON text unchanged; errors propagate.
		String url = PropertiesConfig.getApiUrl()+"/share";
		String body=HttpRequest.post(url).contentType("application/json").accept("application/json").header("access_token", access_token).send(data).body();
		return body;
	}
	
}
