/*
 * Groups a JCR query result with the where text, base URL and URL used to build it.
 */
package org.telvalor.rem2.service;

import javax.jcr.query.QueryResult;

/**
 * A query result with additional data needed for converting to a feed channel. 
 */
public class Rem2QueryResult {
    
    private QueryResult queryResult;
    private String where;
    private String url;
    private String baseUrl;

    /**
     * The argument order is where, baseUrl, url, which the QueryServiceImpl calls follow; the
     * class has no setters.
     */
    public Rem2QueryResult(QueryResult qr, String where, String baseUrl, String url) {
        this.queryResult = qr;
        this.where = where;
        this.url = url;
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }

    public String getUrl() {
        return url;
    }

    public String getWhere() {
        return where;
    }
    
    
    

}
