/*
 * Checks the /query, /export and /rss endpoints against a fixed set of files stored once under
 * /qt. The set is three files exploded from a zip with chosen entry times, two of which get the
 * rem:marketplace-mix mixin and rem: properties. Queries pass a where clause, mostly IN_FOLDER,
 * which keeps results to descendants of /qt so that files from other tests do not count. The
 * export tests read the zip entries back, delete the folder and upload the export again to check
 * that bytes, mixins and properties return. REM binds the rem and caas feed extension prefixes for
 * the feed XPath checks.
 */
package org.telvalor.rem2.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.xpath;
import static org.telvalor.rem2.web.NodeControllerTest.NS;
import static org.telvalor.rem2.web.NodeControllerTest.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.util.FileCopyUtils;
import org.w3c.dom.Document;

public class QueryControllerTest extends AbstractWebTest {

    /**
     * The selector is named parent, so clauses built on this one add conditions in the form
     * parent.[rem:name].
     */
    static final String IN_FOLDER = "ISDESCENDANTNODE(parent, [/qt])";
    static final Map<String, String> REM = new HashMap<String, String>();
    static {
        REM.put("rem", "http://telvalor.org/rem2/rss-ext/");
        REM.put("caas", "http://telvalor.org/rem2-caas/rss-ext/");
    }
    /**
     * JUnit makes a new instance for each test method, so only a static flag stops store from
     * uploading the files again before every test.
     */
    static boolean stored;

    /** Three files, m2 the newest; m1 and m2 carry the marketplace mixin and rem: properties. */
    @Before
    public void store() throws Exception {
        if (stored) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        String[] names = {"m1.txt", "m2.txt", "plain.txt"};
        // Entry times are in milliseconds; m2 gets the largest, which the feed test relies on for
        // the channel pubDate.
        long[] times = {1500000000000L, 1600000000000L, 1400000000000L};
        for (int i = 0; i < names.length; i++) {
            ZipEntry entry = new ZipEntry(names[i]);
            // The export test expects m2's time to come back on its exported entry, so exploding
            // the zip has to carry each entry's time onto the stored file.
            entry.setTime(times[i]);
            zip.putNextEntry(entry);
            zip.write(("content of " + names[i]).getBytes());
        }
        zip.close();
        mvc.perform(as("admin", fileUpload("/cms/qt").file(new MockMultipartFile("file", "q.zip", "application/zip", bytes.toByteArray()))
                .param("explode", "true"))).andExpect(status().isOk());
        // Arguments alternate name and value, and each pair becomes one single-valued property.
        properties("m1.txt", "rem:name", "First", "rem:popularity", "4.5", "rem:poc.email", "ann@example.org",
                "rem:poc.firstName", "Ann", "rem:poc.lastName", "Lee", "rem:imageUri", "http://127.0.0.1:8080/cms/docs/logo.png");
        properties("m2.txt", "rem:name", "Second", "rem:type", "gadget");
        stored = true;
    }

    private void properties(String name, String... namesAndValues) throws Exception {
        // The mixin is added before the PUT so that the nt:file node accepts the rem: properties
        // sent next.
        mvc.perform(as("admin", post("/node/qt/" + name).param("mixin", "rem:marketplace-mix"))).andExpect(status().isOk());
        StringBuilder xml = new StringBuilder("<node xmlns='" + NS + "' name='" + name + "' type='nt:file'>");
        // namesAndValues must hold an even count; a trailing name without a value would index past
        // the end of the array.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Values are appended without escaping, so they must not contain XML markup
            // characters.
            xml.append("<property name='").append(namesAndValues[i]).append("'><value>").append(namesAndValues[i + 1]).append("</value></property>");
        }
        mvc.perform(as("admin", put("/node/qt")).contentType(MediaType.APPLICATION_XML).content(xml.append("</node>").toString()))
                .andExpect(status().isOk());
    }

    @Test
    public void whereClauseSelectsSomeFilesAndNotOthers() throws Exception {
        // All three files match the folder clause, and a plain query result carries each file's
        // bytes as the jcr:data value.
        mvc.perform(get("/query").param("where", IN_FOLDER))
                .andExpect(xpath("/r:nodes/r:node", R).nodeCount(3))
                .andExpect(xpath("//r:node[@name='m1.txt']//r:property[@name='jcr:data']/r:value", R).string("content of m1.txt"));
        // The added property condition narrows the result to m1, the only file whose rem:name is
        // First.
        mvc.perform(get("/query").param("where", IN_FOLDER + " AND parent.[rem:name] = 'First'"))
                .andExpect(xpath("/r:nodes/r:node", R).nodeCount(1))
                .andExpect(xpath("/r:nodes/r:node/@path", R).string("/qt/m1.txt"));
    }

    @Test
    public void typeQueryGivesThatTypesFilesWithoutContent() throws Exception {
        // The type in the path limits results to nodes with rem:marketplace-mix, so plain.txt
        // drops out, and results of this kind show "no content" in place of the bytes.
        mvc.perform(get("/query/rem:marketplace-mix").param("where", IN_FOLDER))
                .andExpect(xpath("/r:nodes/r:node", R).nodeCount(2))
                .andExpect(xpath("//r:node[@name='m2.txt']//r:property[@name='jcr:data']/r:value", R).string("no content"));
    }

    /** Uploading the export into the emptied folder brings back each file's bytes, mixin and rem: properties. */
    @Test
    public void exportHoldsTheNodeAndTheBytesOfEachFileAndRestoresThem() throws Exception {
        byte[] zip = mvc.perform(get("/export").param("where", IN_FOLDER))
                .andExpect(content().contentType("application/zip")).andReturn().getResponse().getContentAsByteArray();
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        Map<String, Long> times = new HashMap<String, Long>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        // Each entry is read in full before getNextEntry moves on to the next.
        for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
            times.put(entry.getName(), entry.getTime());
            entries.put(entry.getName(), FileCopyUtils.copyToByteArray(new UnclosedStream(in)));
        }
        // Six entries, two for each of the three files: its bytes under qt/name and its node XML
        // under qt/name.node.xml.
        assertEquals(6, entries.size());
        assertArrayEquals("content of m2.txt".getBytes(), entries.get("qt/m2.txt"));
        // The entry time of m2 is 1600000000000, the same value it was given at upload.
        assertEquals(Long.valueOf(1600000000000L), times.get("qt/m2.txt"));
        assertEquals(true, new String(entries.get("qt/m2.txt.node.xml")).contains("path=\"/qt/m2.txt\""));

        // The folder is removed so that the upload below has to rebuild everything from the export
        // alone.
        mvc.perform(as("admin", delete("/cms/qt").param("recursive", "true"))).andExpect(status().isNoContent());
        // Uploading to /cms/ unpacks at the root, and the qt/ prefix of each entry rebuilds /qt.
        mvc.perform(as("admin", fileUpload("/cms/").file(new MockMultipartFile("file", "export.zip", "application/zip", zip))
                .param("explode", "true"))).andExpect(status().isOk());
        mvc.perform(get("/cms/qt/m1.txt")).andExpect(content().string("content of m1.txt"));
        // jcr:mixinTypes and rem:name come back, which shows that the node XML entries are applied
        // and not only the file bytes.
        mvc.perform(get("/node/qt/m1.txt"))
                .andExpect(xpath("/r:node/r:property[@name='jcr:mixinTypes']//r:value", R).string("rem:marketplace-mix"))
                .andExpect(xpath("/r:node/r:property[@name='rem:name']/r:value", R).string("First"));
    }

    /** A file PUT now has a time with milliseconds, which its zip entry loses; uploading its export twice keeps its bytes. */
    @Test
    public void uploadingAnExportOverItsRestoredFilesKeepsTheirBytes() throws Exception {
        mvc.perform(as("admin", put("/cms/qe/e.txt")).content("bytes of e.txt".getBytes())).andExpect(status().isOk());
        byte[] zip = mvc.perform(get("/export").param("where", "ISDESCENDANTNODE(parent, [/qe])"))
                .andReturn().getResponse().getContentAsByteArray();
        mvc.perform(as("admin", delete("/cms/qe").param("recursive", "true"))).andExpect(status().isNoContent());
        // The second upload lands on files that already exist and whose stored time differs from
        // the zip entry's time; the content must still be the original after both uploads.
        for (int i = 0; i < 2; i++) {
            mvc.perform(as("admin", fileUpload("/cms/").file(new MockMultipartFile("file", "export.zip", "application/zip", zip))
                    .param("explode", "true"))).andExpect(status().isOk());
        }
        mvc.perform(get("/cms/qe/e.txt")).andExpect(content().string("bytes of e.txt"));
    }

    @Test
    public void marketplaceFeedHasAnItemPerMixinFileWithItsModule() throws Exception {
        // Only the two mixin files become items. The author text is built from the email with the
        // first and last names in brackets, and m2 has no rem:imageUri, so its item has no
        // rem:image.
        String feed = mvc.perform(get("/rss/marketplace").param("where", IN_FOLDER))
                .andExpect(content().contentType("application/rss+xml;charset=UTF-8"))
                .andExpect(xpath("/rss/channel/item", REM).nodeCount(2))
                .andExpect(xpath("/rss/channel/item[title='First']/author", REM).string("ann@example.org (Ann Lee)"))
                .andExpect(xpath("/rss/channel/item[title='First']/rem:popularity", REM).string("4.5"))
                .andExpect(xpath("/rss/channel/item[title='First']/link", REM).string("http://localhost:80/cms/qt/m1.txt"))
                .andExpect(xpath("/rss/channel/item[title='First']/rem:image", REM).string("http://127.0.0.1:8080/cms/docs/logo.png"))
                .andExpect(xpath("/rss/channel/item[title='Second']/rem:image", REM).nodeCount(0))
                .andExpect(xpath("/rss/channel/item[title='Second']/rem:type", REM).string("gadget"))
                .andReturn().getResponse().getContentAsString();
        // The feed is parsed again with the JDK's XPath so that two of its values can be compared
        // with each other.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(feed.getBytes("UTF-8")));
        XPath path = XPathFactory.newInstance().newXPath();
        // The channel pubDate equals the item pubDate of Second, the file with the latest time.
        assertEquals(path.evaluate("/rss/channel/item[title='Second']/pubDate", doc), path.evaluate("/rss/channel/pubDate", doc));
    }

    @Test
    public void caasFeedTitlesItemsByNodeName() throws Exception {
        // Unlike the marketplace feed, this feed has an item for each of the three files, mixin or
        // not, each titled by its node name.
        mvc.perform(get("/rss/caas").param("where", IN_FOLDER))
                .andExpect(xpath("/rss/channel/item", REM).nodeCount(3))
                .andExpect(xpath("/rss/channel/item[title='plain.txt']/caas:mime-type", REM).string("text/plain"));
    }

    /** Lets FileCopyUtils read one zip entry without closing the zip stream. */
    static class UnclosedStream extends java.io.FilterInputStream {
        UnclosedStream(java.io.InputStream in) {
            super(in);
        }

        /**
         * FileCopyUtils.copyToByteArray closes its input after copying, so an empty close is what
         * leaves the ZipInputStream open for the next entry.
         */
        @Override
        public void close() {
        }
    }
}
