package com.cysadex.calistoga.service.registration;

/**
 * Status returned by the server in response to a request.
 *
 */
public final class StatusResponse {
    private int code;
    
    public StatusResponse(final String status) {
        // Only the exact, case-sensitive "ok" gives 0. Null or any other text gives 1.
        code = "ok".equals(status) ? 0 : 1;
    }
    
    /**
     *  Gets the status code.
     *  @return 0 for success, 1 otherwise.
     */
    public int getCode() {
        return code;
    }
}
