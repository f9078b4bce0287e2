/*
 * Builds timeline GET requests against the configured API base URL and wraps each one in a page
 * iterator that carries the current access token. Each public method assembles a PagedRequest,
 * either through one of the two private URI builders or inline. It then sets the element type to a
 * list of TimelineResponseData for deserialization and hands the request to the inherited
 * createPageIterator. eyeApplication is captured once in the constructor, but the token is read
 * from it again on every call.
 */
package com.bralanor;

import com.bralanor.home.EyeApplication;
import com.bralanor.mobile.core.EyeService;
import com.bralanor.mobile.core.PageIterator;
import com.bralanor.mobile.core.PagedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v3.TimelineResponseData;

import java.util.List;

@Singleton
public class TimelineService extends EyeService {

    @Inject
    private Gson gson;

    String timelinePath = "/timeline";
    String noticesCountPath = "/notices/count";


    private EyeApplication eyeApplication ;

    public TimelineService()
    {
        eyeApplication = EyeApplication.getInstance();
    }

    private PagedRequest<TimelineResponseData> createTimelineRequest(String last, int size)
       {

           PagedRequest<TimelineResponseData> req = this.createPagedRequest(last, size);

           // last must be non-null. When it is empty, the URI is the bare timeline path and size
           // is not added to the query, though both values still go to createPagedRequest.
           if (last.length() <= 0) {
               req.setUri(PropertiesConfig.getApiUrl() + timelinePath);
           } else {

               StringBuilder builder = new StringBuilder(PropertiesConfig.getApiUrl()+timelinePath);
               // E.g. last="abc" and size=20 give base+"/timeline?last=abc&size=20"; a size of
               // zero or less drops the size parameter.
               builder.append("?last=").append(last);
               if (size > 0) {
                   builder.append("&size=").append(String.valueOf(size));
               }
               req.setUri(builder);
           }

           req.setType(new TypeToken<List<TimelineResponseData>>(){}.getType());

           return req;

       }
    private PagedRequest<TimelineResponseData> createTimelineRequestForId(String id, String last, int size)
       {

           PagedRequest<TimelineResponseData> req = this.createPagedRequest(last, size);

           if (last.length() <= 0) {
               // Same query rules as createTimelineRequest, with the id added as a path segment,
               // e.g. id "7", last "x" and size 10 give "/timeline/7?last=x&size=10".
               req.setUri(PropertiesConfig.getApiUrl() + timelinePath + "/" + id);
           } else {

               StringBuilder builder = new StringBuilder(PropertiesConfig.getApiUrl() + timelinePath + "/" + id);
               builder.append("?last=").append(last);
               if (size > 0) {
                   builder.append("&size=").append(String.valueOf(size));
               }
               req.setUri(builder);
           }

           req.setType(new TypeToken<List<TimelineResponseData>>(){}.getType());

           return req;

       }

    public PageIterator<TimelineResponseData> createTimelinesPageIterator(String last, int size)
    {
        PagedRequest<TimelineResponseData> req = createTimelineRequest(last,size);

        req.setType(new TypeToken<List<TimelineResponseData>>(){}.getType());

        return createPageIterator(req,eyeApplication.mAccessTokenManager.getmAccessToken());
    }
    public PageIterator<TimelineResponseData> createTimelinesPageIterator(String id, String last, int size)
    {
        PagedRequest<TimelineResponseData> req = createTimelineRequestForId(id, last,size);

        req.setType(new TypeToken<List<TimelineResponseData>>(){}.getType());

        return createPageIterator(req,eyeApplication.mAccessTokenManager.getmAccessToken());
    }
    public PageIterator<TimelineResponseData> createCategoryTimelinesPageIterator(String object, String last, int size)
    {
        PagedRequest<TimelineResponseData> req = this.createPagedRequest(last, size);

        // With an empty last, the object filter is the only query parameter and size is ignored.
        // Otherwise the order is last, the optional size, then object, e.g.
        // "/timeline?last=x&size=5&object=news".
        if (last.length() <= 0) {
            req.setUri(PropertiesConfig.getApiUrl() + timelinePath + "?object=" + object);
        } else {

            StringBuilder builder = new StringBuilder(PropertiesConfig.getApiUrl()+timelinePath);
            builder.append("?last=").append(last);
            if (size > 0) {
                builder.append("&size=").append(String.valueOf(size));
            }
            builder.append("&object=").append(object);
            req.setUri(builder);
        }
        req.setType(new TypeToken<List<TimelineResponseData>>(){}.getType());

        return createPageIterator(req,eyeApplication.mAccessTokenManager.getmAccessToken());
    }

}
