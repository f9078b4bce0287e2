/*
 * Responds to a platform click by posting the share through the social service registered for the
 * entity's descriptor, using the platform stored in shareInfo.
 */
package unnamed;

import android.content.Context;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.d;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/** 标准的分享到平台的回调函数*/
public class ShareClickListener implements SocializeListeners.OnSnsPlatformClickListener {
    final d shareInfo;

    public ShareClickListener(d shareInfo) {
        this.shareInfo = shareInfo;
    }

    @Override
    public void onClick(Context context, SocializeEntity entity, SocializeListeners.SnsPostListener listener) {
        // entity must not be null, because its mDescriptor is read without a check.
        String uid = entity.mDescriptor;
        UMSocialService service = UMServiceFactory.getUMSocialService(uid);
        service.postShare(context, shareInfo.mPlatform, listener);
    }

}
