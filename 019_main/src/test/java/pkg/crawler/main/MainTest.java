package pkg.crawler.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.solr.common.SolrDocument;
import org.junit.Test;

/** Uses 018_crawler's CrawlerTest to seed the Cyrus mail and read collection1. */
public class MainTest {

    @Test
    public void oneCrawlerPerCharacterCrawlsOnlyItsUsers() throws Exception {
        CrawlerTest.seed();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Main.main(new String[] { "127.0.0.1", "admin123", CrawlerTest.SOLR, "ab" });
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && !t.isDaemon()) {
                t.join(120000);
            }
        }
        Set<Object> users = new HashSet<>();
        for (SolrDocument d : CrawlerTest.docs().values()) {
            users.add(d.get("user"));
        }
        assertEquals(new HashSet<>(Arrays.asList("alice", "bob")), users);
        assertEquals(4, CrawlerTest.docs().size());
    }

    @Test
    public void wrongArgumentCountPrintsUsage() throws Exception {
        assertTrue(CrawlerTest.usage(Main.class).startsWith("Uso:"));
    }
}
