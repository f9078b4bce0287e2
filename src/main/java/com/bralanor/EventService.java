/*
 * Builds PagedRequest objects for event lists and the user's timeline. Each method appends a path
 * to the configured API base URL, gets a request for the given size and page from the inherited
 * createPagedRequest, and sets the URI and the Gson list type used to read the response.
 * getMomentRequest also needs the injected application, whose token manager supplies the user id.
 */
package com.bralanor;

import com.bralanor.home.EyeApplication;
import com.bralanor.mobile.core.EyeService;
import com.bralanor.mobile.core.PagedRequest;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.cylavo.PropertiesConfig;
import com.cylavo.dto.v2.Event;
import com.cylavo.dto.v3.TimelineResponseData;

import java.util.List;

public class EventService extends EyeService {

    @Inject
    private EyeApplication application;


    public EventService() {
    }

    public PagedRequest<Event> createRepoEventRequest(String size, int page) {
        // The path is appended directly, with no separator, so the full URL relies on how the
        // configured base ends.
        StringBuilder eventUri = new StringBuilder(PropertiesConfig.getApiUrl());
        eventUri.append("api/events");
        PagedRequest<Event> request = createPagedRequest(size, page);
        // The anonymous TypeToken subclass keeps the List<Event> element type at runtime, despite
        // erasure, for Gson.
        request.setUri(eventUri).setType(new TypeToken<List<Event>>() {
        }.getType());
        return request;
    }

    public PagedRequest<TimelineResponseData> getMomentRequest(String size, int page) {
        StringBuilder eventUri = new StringBuilder(PropertiesConfig.getApiUrl());
        // The injected application is read here, so this method must run after injection has set
        // it.
        eventUri.append("api/timeline/").append(application.mAccessTokenManager.getmUid());
        PagedRequest<TimelineResponseData> request = createPagedRequest(size, page);
        request.setUri(eventUri).setType(new TypeToken<List<TimelineResponseData>>() {
        }.getType());
        return request;
    }

    public PagedRequest<Event> pageUserOrgEvents(String orgId, String size, int page) {
        StringBuilder eventUri = new StringBuilder(PropertiesConfig.getApiUrl());
        eventUri.append("api/events/").append(orgId);
        PagedRequest<Event> request = createPagedRequest(size, page);
        request.setUri(eventUri).setType(new TypeToken<List<Event>>() {
        }.getType());
        return request;
    }

    public PagedRequest<Event> pageUserReceivedEvents(String size, int page) {
        StringBuilder eventUri = new StringBuilder(PropertiesConfig.getApiUrl());
        // Same path as createRepoEventRequest plus a trailing slash.
        eventUri.append("api/events/");
        PagedRequest<Event> request = createPagedRequest(size, page);
        request.setUri(eventUri).setType(new TypeToken<List<Event>>() {
        }.getType());
        return request;
    }


}
