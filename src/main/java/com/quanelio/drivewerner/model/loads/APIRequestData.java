/*
 * Plain holder for a request's URL, integer method code and body.
 */
package com.quanelio.drivewerner.model.loads;

public class APIRequestData {
    public String url;
    public int method;
    public String requestBody;
}
