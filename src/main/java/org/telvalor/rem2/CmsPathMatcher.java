/*
 * Turns every Ant-style match into a prefix match through matchStart, so a path passes when it
 * could still grow into a full match of the pattern. Each check is logged at info level.
 */
package org.telvalor.rem2;

import org.apache.log4j.Logger;
import org.springframework.util.AntPathMatcher;

public class CmsPathMatcher extends AntPathMatcher {
    
    static Logger logger = Logger.getLogger(CmsPathMatcher.class);

    @Override
    public boolean match(String pattern, String path) {
        logger.info("pattern: " + pattern);
        logger.info("path: " + path);
        boolean matches = super.matchStart(pattern, path);
        logger.info("matches: " + matches);
        return matches;
    }
    
}
