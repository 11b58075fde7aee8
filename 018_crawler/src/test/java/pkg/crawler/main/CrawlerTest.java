package pkg.crawler.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.common.SolrDocument;
import org.junit.Test;

/**
 * Runs the crawler against the Cyrus IMAP server (-Dmail.imap.port, default 10143) and the Solr
 * server (-Dsolr.port, default 18983) that .ci/A-cyrus.sh and .ci/A-solr.sh start.
 */
public class CrawlerTest
{
		public static final String SOLR = "http://127.0.0.1:" + Integer.getInteger("solr.port", 18983) + "/solr/";

		/**
		 * Empties the mailboxes of alice, bob and carol and collection1, then gives alice three
		 * mails in INBOX (full, without Cc/Bcc/subject, without Message-ID) and one each in "Sent"
		 * and in a folder named "user", and bob and carol one mail each.
		 */
		public static void seed() throws Exception
		{
				System.setProperty("mail.imap.port", System.getProperty("mail.imap.port", "10143"));
				Session s = Session.getInstance(System.getProperties());
				Store admin = s.getStore("imap");
				admin.connect("127.0.0.1", "expresso-admin", "admin123");
				for (String u : new String[] { "alice", "bob", "carol" })
				{
						Folder box = admin.getFolder("user/" + u);
						if (!box.exists()) box.create(Folder.HOLDS_FOLDERS | Folder.HOLDS_MESSAGES);
						Store st = s.getStore("imap");
						st.connect("127.0.0.1", u, "secret");
						Folder in = st.getFolder("INBOX");
						for (Folder f : in.list()) f.delete(true);
						in.open(Folder.READ_WRITE);
						for (Message m : in.getMessages()) m.setFlag(Flags.Flag.DELETED, true);
						in.close(true);
						if (u.equals("alice"))
						{
								MimeMultipart mp = new MimeMultipart();
								for (String t : new String[] { "kiwi", "mango" })
								{
										MimeBodyPart p = new MimeBodyPart();
										p.setText(t);
										mp.addBodyPart(p);
								}
								put(in, msg(s, "<a1@t>", "Lunch", "carol@t", "dave@t, erin@t", "lemon tart"),
												msg(s, "<a2@t>", null, null, null, mp), msg(s, null, "no id", null, null, "x"));
								put(in.getFolder("Sent"), msg(s, "<a3@t>", "Re", null, null, "sent"));
								put(in.getFolder("user"), msg(s, "<a4@t>", "skipped", null, null, "x"));
						}
						else put(in, msg(s, "<" + u + "@t>", "Hi", null, null, "hello"));
						st.close();
				}
				admin.close();
				HttpSolrServer solr = new HttpSolrServer(SOLR);
				solr.deleteByQuery("*:*");
				solr.commit();
		}

		static void put(Folder f, Message... ms) throws MessagingException
		{
				if (!f.exists()) f.create(Folder.HOLDS_MESSAGES);
				f.appendMessages(ms);
		}

		static Message msg(Session s, String id, String subject, String cc, String bcc, Object body) throws MessagingException
		{
				MimeMessage m = new MimeMessage(s) { protected void updateMessageID() {} };
				if (id != null) m.setHeader("Message-ID", id);
				m.setFrom("bob@t");
				m.setRecipients(RecipientType.TO, "alice@t");
				m.setRecipients(RecipientType.CC, cc);
				m.setRecipients(RecipientType.BCC, bcc);
				m.setSubject(subject);
				m.setSentDate(new Date(1500000000000L));
				if (body instanceof MimeMultipart) m.setContent((MimeMultipart) body);
				else m.setText((String) body);
				m.saveChanges();
				return m;
		}

		/** The documents of collection1 by id. */
		public static Map<Object, SolrDocument> docs() throws Exception
		{
				Map<Object, SolrDocument> r = new HashMap<>();
				for (SolrDocument d : new HttpSolrServer(SOLR).query(new SolrQuery("*:*").setRows(100)).getResults())
						r.put(d.get("id"), d);
				return r;
		}

		/** Runs a Main without arguments in its own JVM (it exits) and returns what it printed. */
		public static String usage(Class<?> main) throws Exception
		{
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
								System.getProperty("java.class.path"), main.getName()).redirectErrorStream(true).start();
				String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
				assertEquals(0, p.waitFor());
				return out;
		}

		@Test
		public void crawlsEveryUserAndTheirFoldersOneLevelDown() throws Exception
		{
				seed();
				Main.main(new String[] { "127.0.0.1", "admin123", SOLR });
				Map<Object, SolrDocument> d = docs();
				assertEquals(new HashSet<>(Arrays.asList("<a1@t>", "<a2@t>", "<a3@t>", "<bob@t>", "<carol@t>")), d.keySet());
				SolrDocument a1 = d.get("<a1@t>");
				assertEquals(Arrays.asList("alice", "INBOX", 1, "bob@t", "alice@t", "carol@t", "dave@t,erin@t", "Lunch", "lemon tart", 1500000000000L),
								Arrays.asList(a1.get("user"), a1.get("folder"), a1.get("msg_no"), a1.get("from"), a1.get("to"), a1.get("copyto"),
												a1.get("hiddencopyto"), a1.get("subject"), a1.get("content"), a1.get("sent_date")));
				SolrDocument a2 = d.get("<a2@t>");
				assertNull(a2.get("subject"));
				assertNull(a2.get("copyto"));
				assertEquals(" kiwi mango", a2.get("content"));
				assertEquals("Sent", d.get("<a3@t>").get("folder"));
				assertEquals("carol", d.get("<carol@t>").get("user"));
		}

		@Test
		public void wrongArgumentCountPrintsUsage() throws Exception
		{
				assertTrue(usage(Main.class).startsWith("Uso:"));
		}
}
