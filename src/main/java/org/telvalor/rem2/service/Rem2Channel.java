/*
 * An RSS Channel subtype that the conversion service targets for marketplace results.
 */
package org.telvalor.rem2.service;

import com.sun.syndication.feed.rss.Channel;

public class Rem2Channel extends Channel {

    public Rem2Channel(String type) {
        super(type);
    }


}
