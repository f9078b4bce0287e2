/*
 * Value object for one photo or media item to display and mark for deletion, built from plain path
 * strings or from attachment, photo-wall and timeline records by the static factory methods. Each
 * factory returns a new list, which may be empty, and uses the path as the thumbnail when there is
 * no separate thumbnail. The del field holds DEL_DO or DEL_DONE; isDel reads it and changDelStata
 * flips it. Instances move between components either as a Parcel, where writeToParcel and CREATOR
 * must agree on field order, or through Serializable.
 */
package com.costum.android.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cylavo.dto.v2.MomentObjectAttachment;
import com.cylavo.dto.v2.PhotosWallObject;
import com.cylavo.dto.v3.TimelineResponseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoData implements Parcelable, Serializable{

    /**
     * Reads eight strings in the exact order writeToParcel writes them and passes them to the
     * eight-argument constructor, so adding a field means changing both places together.
     */
    public static final Parcelable.Creator<PhotoData> CREATOR = new Parcelable.Creator<PhotoData>() {
        public PhotoData createFromParcel(Parcel source) {
            return new PhotoData(source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString());
        }

        public PhotoData[] newArray(int size) {
            return new PhotoData[size];
        }
    };

    /**
     * Values for del: isDel is true only for DEL_DONE, and any other value, null included, counts
     * as not deleted.
     */
    public static final String DEL_DO = "del_do";
    public static final String DEL_DONE = "del_done";


    private String path;
    private String title;
    private String content;
    private String thumbnail;
    private String type;
    private String savepath;

    private String loacalPath;

    private String del;

    public PhotoData() {}

    public PhotoData(String path, String title, String content, String thumbnail, String type,
                     String savepath, String del) {
        super();
        this.path = path;
        this.title = title;
        this.content = content;
        this.thumbnail = thumbnail;
        this.type = type;
        this.savepath = savepath;
        this.del = del;
        // Seven-argument instances start with an empty local path, while the no-argument
        // constructor leaves it null.
        loacalPath ="";
    }



    /**
     *
     * @param path
     * @param title
     * @param content
     * @param thumbnail
     * @param type
     * @param savepath 本地路径
     * @param del
     * @param loacalPath 物理路径,大图
     */
    public PhotoData(String path, String title, String content, String thumbnail, String type,  String savepath, String del, String loacalPath) {
        super();
        this.path = path;
        this.title = title;
        this.content = content;
        this.thumbnail = thumbnail;
        this.type = type;
        this.savepath = savepath;
        this.del = del;
        this.loacalPath = loacalPath;
    }



    /**
     * A null list gives an empty list; null or empty paths are skipped, and each kept path becomes
     * both path and thumbnail, with type image and DEL_DO.
     */
    public static ArrayList<PhotoData> StringToMe(List<String> pathList) {
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        if (pathList != null) {
            for(String ph : pathList)
            {
                if(!TextUtils.isEmpty(ph)) {
                    list.add(new PhotoData(ph, "", "", ph, "image", "", DEL_DO));
                }
            }
        }

        return list;
    }

    /**
     * Unlike the list form, there is no emptiness check, so a null or empty string still yields an
     * item.
     */
    public static PhotoData StringToMe(String ph) {
        return new PhotoData(ph, "", "", ph, "image", "", DEL_DO);
    }

    /**
     * Same mapping as StringToMe, but items start as DEL_DONE, so isDel returns true for each one.
     */
    public static ArrayList<PhotoData> feedImageToMe(List<String> ph) {
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        if (ph != null) {
            for(String p : ph)
            {
                if(!TextUtils.isEmpty(p))
                {
                    list.add(new PhotoData(p, "", "", p, "image", "", DEL_DONE));
                }
            }
        }
        return list;
    }

    public static ArrayList<PhotoData> listAttachmentsToMe(List<MomentObjectAttachment> pathList) {
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        if (pathList != null) {
            for(MomentObjectAttachment temp : pathList)
            {
                // Only attachments whose media type starts with image are kept; audio, video and
                // null types are dropped.
                if(temp.getMediaType()!=null && temp.getMediaType().startsWith("image"))
                {
                    list.add(new PhotoData(temp.getUrl(), "", "", temp.getThumbnail(), temp.getMediaType(), "", DEL_DO));
                }

            }
        }
        return list;
    }


    public  static ArrayList<PhotoData> photoWallToMe(List<PhotosWallObject> st)
    {
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        // Every entry is copied without any media-type filter, keeping its title but no content.
        if (st != null && st.size() > 0) {


                for(PhotosWallObject temp : st) {
                    list.add(new PhotoData(temp.getUrl(), temp.getTitle(), "", temp.getThumbnail(), temp.getMediaType(), "", DEL_DO));
            }
        }
        return list;
    }

    public static ArrayList<PhotoData> timelineResponseDataToMe(TimelineResponseData st) {

        ArrayList<PhotoData> list = new ArrayList<PhotoData>();


        // Items are built only when the timeline object and its attachment list exist and
        // getAcctualAttachment is non-empty; each image attachment then takes the object's title
        // and content.
        if (st != null && st.getObject() != null && st.getObject().getAttachments() != null && st.getObject().getAcctualAttachment().size() > 0) {

            for(MomentObjectAttachment temp: st.getObject().getAttachments())
            {

                if(temp.getMediaType() != null && temp.getMediaType().startsWith("image")) {
                    list.add(new PhotoData(temp.getUrl(), st.getObject().getTitle(), st.getObject().getContent(), temp.getThumbnail(), temp.getMediaType(), "", DEL_DO));
                }
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getDel() {
        return del;
    }

    public String getPath() {
        return path;
    }

    public String getSaved() {
        return savepath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isDel() {
        return DEL_DONE.equals(del);
    }

    /**
     * A save path counts as saved when it is neither null nor empty.
     */
    public boolean isSaved() {
        return !TextUtils.isEmpty(savepath) ;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSaved(String save) {
        this.savepath = save;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Toggles del: DEL_DONE becomes DEL_DO, and any other value, including null, becomes DEL_DONE.
     */
    public void changDelStata() {
        if (isDel()) {
            setDel(DEL_DO);
        } else {
            setDel(DEL_DONE);
        }
    }

    public String getLoacalPath() {
        return loacalPath;
    }

    public void setLoacalPath(String loacalPath) {
        this.loacalPath = loacalPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Field order here must match the reads in CREATOR; Parcel strings carry no names, so
        // swapping two writes would silently mix up fields.
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(thumbnail);
        dest.writeString(type);
        dest.writeString(savepath);
        dest.writeString(del);
        dest.writeString(loacalPath);
    }
}
