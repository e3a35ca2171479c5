/*
 * Declares the queries the service layer offers: a where clause selects file-backed nodes, and the
 * results come back as RSS channels, schema Node lists, or a zip written to a stream.
 */
package org.telvalor.rem2.service;

import com.sun.syndication.feed.rss.Channel;

import java.io.OutputStream;
import java.util.List;

public interface QueryService {

    public Channel queryMarketplaceAsChannel(String where, String baseUrl, String url);

    public List<org.telvalor.rem2.schema.Node> queryAsNodes(String where);

    public List<org.telvalor.rem2.schema.Node> queryTypeAsNodes(String type, String where, boolean includeContent);
    
    public Channel queryCaasAsChannel(String where, String baseUrl, String url);

    public void queryToZipStream(String where, OutputStream os);
}
