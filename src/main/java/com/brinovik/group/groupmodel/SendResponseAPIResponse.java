/*
 * Reply to submitting a response; the id the server assigned is in response.
 */
package com.brinovik.group.groupmodel;

public class SendResponseAPIResponse extends BaseAPIResponse {
    private SendResponseAPIResponseData response;

    public SendResponseAPIResponseData getResponse() { return response; }
}
