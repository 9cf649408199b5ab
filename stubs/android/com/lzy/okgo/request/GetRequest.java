// Stand-in for OkGo 2's GET request (com.lzy.okgo.request.GetRequest): no body.
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }
}
