/*
 * Drives the /cms endpoints through mvc, storing content with PUT or a multipart upload and
 * reading it back with GET to check bytes, Content-Type, Content-Length, folder answers and 404s.
 * Each test works under its own top-level folder, cms1 to cms8, so tests sharing one repository
 * never see each other's nodes. Writes are sent either through as with "admin" or with a session
 * taken from /openid_connect_login. The tests expect 403 for other writers and check that one
 * request's identity does not carry over into the next request.
 */
package org.telvalor.rem2.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.util.NestedServletException;

public class CmsControllerTest extends AbstractWebTest {

    @Test
    public void putFileThenGetItsBytesTypeAndLength() throws Exception {
        // The type is given explicitly, so the GET is expected to echo text/plain, and
        // Content-Length 5 is the byte count of "hello".
        mvc.perform(as("admin", put("/cms/cms1/a.txt")).content("hello".getBytes()).contentType(org.springframework.http.MediaType.TEXT_PLAIN))
                .andExpect(status().isOk());
        mvc.perform(get("/cms/cms1/a.txt"))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Type", "text/plain"))
                .andExpect(header().string("Content-Length", "5"))
                .andExpect(content().string("hello"));
    }

    @Test
    public void typeIsDetectedWhenNoneIsGiven() throws Exception {
        // No contentType is set on this PUT, so the expected application/pdf has to come from the
        // body, which starts with a PDF header, or from the .pdf name; the test does not tell
        // these apart.
        mvc.perform(as("admin", put("/cms/cms2/b.pdf")).content("%PDF-1.4\n".getBytes())).andExpect(status().isOk());
        mvc.perform(get("/cms/cms2/b.pdf")).andExpect(header().string("Content-Type", "application/pdf"));
    }

    @Test
    public void folderIsPlainTextAndMissingNodeIs404() throws Exception {
        // Putting c.txt under sub also creates the folder sub, which the GET below then finds.
        mvc.perform(as("admin", put("/cms/cms3/sub/c.txt")).content("c".getBytes())).andExpect(status().isOk());
        // A folder answers with "Folder: " plus its repository path, and that path lacks the /cms
        // prefix of the URL.
        mvc.perform(get("/cms/cms3/sub"))
                .andExpect(header().string("Content-Type", "text/plain"))
                .andExpect(content().string("Folder: /cms3/sub"));
        // The expected length is taken from getBytes() on the same text, so it counts bytes in the
        // platform charset, where é can take more than one byte, rather than characters.
        mvc.perform(as("admin", put("/cms/cms3/\u00e9/d.txt")).content("d".getBytes())).andExpect(status().isOk());
        mvc.perform(get("/cms/cms3/\u00e9"))
                .andExpect(header().string("Content-Length", String.valueOf("Folder: /cms3/\u00e9".getBytes().length)));
        mvc.perform(get("/cms/cms3/none")).andExpect(status().isNotFound());
    }

    @Test
    public void zipIsExplodedIntoFoldersFilesAndNodes() throws Exception {
        // Builds a zip in memory holding a directory entry, a file inside it, and a .node.xml
        // entry that describes a node as XML.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // A directory entry carries no data; the next putNextEntry closes it.
        zip.putNextEntry(new ZipEntry("dir/"));
        zip.putNextEntry(new ZipEntry("dir/one.txt"));
        zip.write("one".getBytes());
        // The name ends in .node.xml and the path attribute points outside cms4, so the checks
        // below can tell that it was imported as a node at /cms4node/n.txt and not stored as a
        // file under cms4.
        zip.putNextEntry(new ZipEntry("n.txt.node.xml"));
        zip.write(("<node xmlns='http://www.telvalor.org/rem2/schema' name='n.txt' path='/cms4node/n.txt' type='nt:file'>"
                + "<node name='jcr:content' type='nt:resource'>"
                + "<property name='jcr:data'><value>from xml</value></property>"
                + "<property name='jcr:mimeType'><value>text/plain</value></property></node></node>").getBytes());
        // close finishes the last entry and writes the zip directory; without it the bytes are not
        // a readable zip.
        zip.close();
        // explode=true asks the upload to unpack the entries under /cms/cms4 instead of storing
        // t.zip as one file.
        mvc.perform(as("admin", fileUpload("/cms/cms4")
                .file(new MockMultipartFile("file", "t.zip", "application/zip", bytes.toByteArray()))
                .param("explode", "true"))).andExpect(status().isOk());
        mvc.perform(get("/cms/cms4/dir")).andExpect(content().string("Folder: /cms4/dir"));
        mvc.perform(get("/cms/cms4/dir/one.txt")).andExpect(content().string("one"));
        // The path in the node XML decides where the node goes, and its jcr:data value becomes the
        // file's content.
        mvc.perform(get("/cms/cms4node/n.txt")).andExpect(content().string("from xml"));
    }

    @Test
    public void deleteRefusesNonEmptyFolderUnlessRecursive() throws Exception {
        mvc.perform(as("admin", put("/cms/cms5/d/e.txt")).content("e".getBytes())).andExpect(status().isOk());
        // A non-recursive delete of a folder that has a child surfaces as an exception, which mvc
        // wraps in NestedServletException, and not as an HTTP status.
        try {
            mvc.perform(as("admin", delete("/cms/cms5/d")));
            fail("a non-empty folder was deleted");
        } catch (NestedServletException expected) {
        }
        // The refused delete must leave the child in place.
        mvc.perform(get("/cms/cms5/d/e.txt")).andExpect(status().isOk());
        // The first delete of the file answers 204 and the repeat answers 404, so a second delete
        // is not silently accepted.
        mvc.perform(as("admin", delete("/cms/cms5/d/e.txt"))).andExpect(status().isNoContent());
        mvc.perform(as("admin", delete("/cms/cms5/d/e.txt"))).andExpect(status().isNotFound());
        mvc.perform(as("admin", put("/cms/cms5/d/f.txt")).content("f".getBytes())).andExpect(status().isOk());
        // With recursive=true the folder is removed together with its child f.txt.
        mvc.perform(as("admin", delete("/cms/cms5/d").param("recursive", "true"))).andExpect(status().isNoContent());
        mvc.perform(get("/cms/cms5/d")).andExpect(status().isNotFound());
    }

    @Test
    public void onlyAdminsWriteWithoutAnAcl() throws Exception {
        // Both the request sent through as with a non-admin name and the request with no as at all
        // are expected to get 403 when no ACL grants the write.
        mvc.perform(as("alice", put("/cms/cms6/a.txt")).content("a".getBytes())).andExpect(status().isForbidden());
        mvc.perform(put("/cms/cms6/a.txt").content("a".getBytes())).andExpect(status().isForbidden());
        mvc.perform(as("admin", put("/cms/cms6/a.txt")).content("a".getBytes())).andExpect(status().isOk());
    }

    @Test
    public void nextRequestOnTheThreadDoesNotRunAsThePreviousUser() throws Exception {
        mvc.perform(as("admin", put("/cms/cms7/a.txt")).content("a".getBytes())).andExpect(status().isOk());
        // This unlabelled PUT comes right after an accepted admin PUT; it must still be refused,
        // which would not happen if the earlier identity stayed bound to the thread.
        mvc.perform(put("/cms/cms7/b.txt").content("b".getBytes())).andExpect(status().isForbidden());
    }

    @Test
    public void openIdConnectSignInGivesASessionThatWritesAsThatUser() throws Exception {
        // The sign-in answers 302 and leaves an authenticated session, and passing that session on
        // the PUT makes the write count as the signed-in name.
        MockHttpSession session = (MockHttpSession) mvc.perform(get("/openid_connect_login").param("user", "admin"))
                .andExpect(status().isFound()).andReturn().getRequest().getSession();
        mvc.perform(put("/cms/cms8/a.txt").session(session).content("a".getBytes())).andExpect(status().isOk());
        // Signing in under a name without write rights gives a session whose PUT is refused.
        session = (MockHttpSession) mvc.perform(get("/openid_connect_login").param("user", "alice"))
                .andReturn().getRequest().getSession();
        mvc.perform(put("/cms/cms8/b.txt").session(session).content("b".getBytes())).andExpect(status().isForbidden());
        // With no user parameter the sign-in is expected to fail with 401.
        assertEquals(401, mvc.perform(get("/openid_connect_login")).andReturn().getResponse().getStatus());
    }
}
