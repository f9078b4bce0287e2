/*
 * Handles a click on one share platform by building a share intent from the entity's text and
 * media and starting it directly. When the entity's media is a BaseShareContent, that object's own
 * text and media replace the entity's. If no intent comes back, code 40000 is reported and a toast
 * says the app is not installed; otherwise analytics are sent with the given tag. The listener,
 * when present, receives the platform, code and entity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.utils.SocializeUtils;

public class PlatformShareListener implements SocializeListeners.OnSnsPlatformClickListener{

    private final SHARE_MEDIA media;
    private final String analyticsTag;

    public PlatformShareListener(SHARE_MEDIA media, String tag) {
        this.media = media;
        this.analyticsTag = tag;
    }

    @Override
    public void onClick(Context context, SocializeEntity entity, SocializeListeners.SnsPostListener listener) {
        // 200 stays the code only when the share activity is started.
        int stCode = 200;
        String shareComment = null;
        UMediaObject mediaObject = null;
        if(entity!=null){
            shareComment =  entity.getShareContent();
            mediaObject = entity.getMedia();
        }
        if(mediaObject!=null && mediaObject instanceof BaseShareContent){
            shareComment =  ((BaseShareContent)mediaObject).getShareContent();
            mediaObject = ((BaseShareContent)mediaObject).getShareMedia();
        }
        // The platform is recorded as selected before the intents are built.
        SocializeConfig.setSelectedPlatfrom(media);
        Intent intent = com.umeng.socialize.controller.a.a(context, shareComment, mediaObject);
        Intent shareIntent = com.umeng.socialize.controller.a.a(context, media, intent);
        if(shareIntent!=null){
            context.startActivity(shareIntent);
            SocializeUtils.sendAnalytic(context, analyticsTag, shareComment, mediaObject, media.toString());
        } else{
            stCode = 40000;
            Toast.makeText(context, "sorry, you haven't installed "+media +"yet.",Toast.LENGTH_SHORT).show();
        }
        if(listener!=null){
            listener.onComplete(media, stCode, entity);
        }
    }
}
