/*
 * ROME RSS channel subtype whose constructor just passes the feed type through.
 */
package org.telvalor.rem2.service;

import com.sun.syndication.feed.rss.Channel;

public class CaasChannel extends Channel {

    public CaasChannel(String type) {
        super(type);
    }

}
