package com.cyvalia.server;

import java.util.Map;

/**
 * One area of the API (account, home, books, user, ...): it adds its endpoints to the route table,
 * keyed by the path the app posts to without the leading slash (e.g. "api/xiaoFan/loginForXiaoFan").
 * A new area is one more class registered in StandInServer.AREAS.
 */
interface Area {
    void register(Map<String, Endpoint> routes);

    /** Computes the "result" of the answer from the request; throws ApiError to refuse. */
    interface Endpoint {
        Object handle(ApiRequest request);
    }
}
