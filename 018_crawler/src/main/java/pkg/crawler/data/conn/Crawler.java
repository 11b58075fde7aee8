package pkg.crawler.data.conn;

import com.sun.mail.imap.ACL;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.imap.Rights;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;

import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.common.SolrInputDocument;

import pkg.crawler.entity.Message2SolrEntity;

/**
 * Crawls every mailbox under the shared "user" namespace over IMAP as "expresso-admin" and pushes
 * each message into Solr as one document.
 */
public class Crawler implements Runnable
{
		private String host;
		private String user;
		private String password;
		private String mbox;
		private String hostSolr;
		private ACL acl;
		private String loginStartsWith = "";
		
		/**
		 * The login name, the root namespace and the ACL subject are fixed here; only host,
		 * password and Solr address come from the caller.
		 */
		public Crawler(String host, String password, String hostSolr) 
		{
				this.host = host;
				this.user = "expresso-admin";
				this.password = password;
				this.mbox = "user";
				this.hostSolr = hostSolr;
				// The ACL grants "expresso-admin" read rights only, just enough to open each
				// folder read-only.
				this.acl = new ACL("expresso-admin");
				com.sun.mail.imap.Rights rights = new com.sun.mail.imap.Rights();
				rights.add(Rights.Right.READ);
				acl.setRights(rights);
		}
		
		/**
		 * Crawls only the user folders "user/<login>" whose login starts with loginStartsWith.
		 */
		public Crawler(String host, String password, String hostSolr, String loginStartsWith) 
		{
				this(host, password, hostSolr);
				this.loginStartsWith = loginStartsWith;
		}
		
		public void run()
		{
				boolean isReady = false;
				// isReady is set true at the top of each pass and nothing sets it false, so the
				// loop runs one pass; an exception ends that pass without a retry.
				while(!isReady)
				{
						isReady = true;
						
						// Uses the JVM system properties as the mail session configuration.
						Properties props = System.getProperties();
						Session session = Session.getInstance(props, null);
						IMAPStore store = new IMAPStore(session, null);
		
						try
						{				
								// Connect to the current host using the specified username
								// and password.
								store.connect(host, user, password);
								
								IMAPFolder root = (IMAPFolder) store.getFolder(mbox);
								for (Folder folder : root.list(loginStartsWith + "%"))
								{
										System.out.println(folder.getFullName());
										HttpSolrServer server = new HttpSolrServer(hostSolr);
										
										List<Message2SolrEntity> listIMAPMsgs = new ArrayList<Message2SolrEntity>();
										
										IMAPFolder imapFolder = (IMAPFolder) folder;
										try
										{
												// Access to a user folder is gained by adding the
												// admin ACL first; a folder whose ACL cannot be
												// changed is skipped entirely.
												imapFolder.addACL(acl);
										}
										catch (Exception e)
										{
												continue;
										}
										imapFolder.open(Folder.READ_ONLY);
		
										for (Message msg : imapFolder.getMessages())
										{
												try
												{
														// Per-message failures are swallowed so one bad
														// message does not stop the folder.
														dumpPart((IMAPMessage) msg, listIMAPMsgs);														
												}
												catch (Exception e)
												{
												}
										}
										// Removing the ACL before indexing limits how long the
										// admin holds read rights on the user's folder.
										imapFolder.removeACL("expresso-admin");
										for(int k = 0; k < listIMAPMsgs.size(); k++) {
											
											final SolrInputDocument doc = new SolrInputDocument();
											// Fields that may be null (for example a missing
											// subject) are added as they are, as in the subfolders.
											doc.addField("id", listIMAPMsgs.get(k).getId().toString());
											doc.addField("user", listIMAPMsgs.get(k).getUser().toString());
											doc.addField("folder", listIMAPMsgs.get(k).getFolder().toString());
											doc.addField("msg_no", listIMAPMsgs.get(k).getMsgNo());
											doc.addField("from", listIMAPMsgs.get(k).getFrom());
											doc.addField("to", listIMAPMsgs.get(k).getTo());
											doc.addField("subject", listIMAPMsgs.get(k).getSubject());
											doc.addField("content", listIMAPMsgs.get(k).getContent());
											doc.addField("copyto", listIMAPMsgs.get(k).getCopyto());
											doc.addField("sent_date", listIMAPMsgs.get(k).getSent_date());
											doc.addField("hiddencopyto", listIMAPMsgs.get(k).getHiddencopyto());
											
											try {
												// A failed add is logged and the rest of the batch
												// continues; commit still runs once per folder.
												server.add(doc);
										
											} catch (Exception e) {
												System.err.println("solr -> " + e.getMessage());
											}
										}
										listIMAPMsgs = null;
										server.commit();
										server = null;
										
		
										for (Folder subFolder : imapFolder.list())
										{
												// Only subfolders whose full name has at most three
												// "/" segments are crawled, e.g. "user/alice/Sent"
												// gives 3. A name with fewer than three segments
												// makes index [2] throw.
												if(subFolder.getFullName().split("/").length <= 3 && !subFolder.getFullName().split("/")[2].equals("user")) {
													IMAPFolder imapSubFolder = (IMAPFolder) subFolder;
													crawIntoUserFolders(imapSubFolder);
												}
										}
										// Waits 30 seconds after each user folder before moving to
										// the next.
										Thread.sleep(30000);
										System.out.println(imapFolder.getFullName());
								}
						
								// Close down
								store.close();
		
						}
						 catch (javax.mail.MessagingException mex)
						{
								System.out.println(mex.getMessage());
								mex.printStackTrace();
						}
						catch (Exception ex)
						{
								System.out.println(ex.getMessage());
								ex.printStackTrace();
						}
				}
		}
		
		/**
		 * Same as the top-level folder handling but for one subfolder, without recursion; fields
		 * are added without toString, so null fields are passed to Solr as-is.
		 */
		private void crawIntoUserFolders(IMAPFolder imapFolder) throws Exception
		{
				HttpSolrServer server = new HttpSolrServer(hostSolr);
				
				List<Message2SolrEntity> listIMAPMsgs = new ArrayList<Message2SolrEntity>();
				
				try
				{
						imapFolder.addACL(acl);
				}
				catch (Exception e)
				{
						// A subfolder whose ACL cannot be added is silently skipped.
						return;
				}
				imapFolder.open(Folder.READ_ONLY);

				for (Message msg : imapFolder.getMessages())
				{
						try
						{
								dumpPart((IMAPMessage) msg, listIMAPMsgs);														
						}
						catch (Exception e)
						{
						}
				}
				imapFolder.removeACL("expresso-admin");
				
				System.out.println(imapFolder.getFullName());
				for(int k = 0; k < listIMAPMsgs.size(); k++) {
					
					final SolrInputDocument doc = new SolrInputDocument();
					doc.addField("id", listIMAPMsgs.get(k).getId());
					doc.addField("user", listIMAPMsgs.get(k).getUser());
					doc.addField("folder", listIMAPMsgs.get(k).getFolder());
					doc.addField("msg_no", listIMAPMsgs.get(k).getMsgNo());
					doc.addField("from", listIMAPMsgs.get(k).getFrom());
					doc.addField("to", listIMAPMsgs.get(k).getTo());
					doc.addField("subject", listIMAPMsgs.get(k).getSubject());
					doc.addField("content", listIMAPMsgs.get(k).getContent());
					doc.addField("copyto", listIMAPMsgs.get(k).getCopyto());
					doc.addField("sent_date", listIMAPMsgs.get(k).getSent_date());
					doc.addField("hiddencopyto", listIMAPMsgs.get(k).getHiddencopyto());
					
					try {
						server.add(doc);
					} catch (Exception e) {
						System.err.println("solr -> " + e.getMessage());
					}
				}
				listIMAPMsgs = null;
				server.commit();
				server = null;
		}
		
		/**
		 * Builds a Message2SolrEntity from one message and appends it to the list; messages with a
		 * null or empty Message-ID are skipped.
		 */
		public void dumpPart(IMAPMessage m, List<Message2SolrEntity> listIMAPMsgs) throws Exception 
		{		
			
				if((m.getMessageID() != null) && (!m.getMessageID().equals(""))) 
				{			
						Message2SolrEntity msgEntity = new Message2SolrEntity();
						msgEntity.setId(new StringBuilder(m.getMessageID()));
						// Assumes full names like "user/alice/Sent": segment 1 is the user and the
						// last segment is the folder.
						String user = m.getFolder().getFullName().split("/")[1];
						msgEntity.setUser(new StringBuilder(user));
						String folder = m.getFolder().getFullName().split("/")[m.getFolder().getFullName().split("/").length-1];
						// The user's root folder is the inbox
						if(!user.trim().equals(folder.trim())) {
							msgEntity.setFolder(new StringBuilder(folder));
						} else {
							msgEntity.setFolder(new StringBuilder("INBOX"));
						}
						msgEntity.setMsgNo(new StringBuilder(String.valueOf(m.getMessageNumber())));
						if(m.getSubject() != null) {
							msgEntity.setSubject(new StringBuilder(m.getSubject()));
						}	
																
						Address[] addresses;
						if ((addresses = m.getFrom()) != null)
						{
								for(int j = 0; j < addresses.length; j++) {
										
										if(msgEntity.getFrom() ==null) {
											msgEntity.setFrom(new StringBuilder(addresses[j].toString()));
										} else {
											// Multiple addresses are joined with ", "; BCC below
											// uses "," with no space.
											msgEntity.setFrom(msgEntity.getFrom().append(", ").append(addresses[j].toString()));
										}
								}
						}
						if ((addresses = m.getRecipients(Message.RecipientType.TO)) != null)
						{
								for(int j = 0; j < addresses.length; j++) {	
										if(msgEntity.getTo() == null) {
											msgEntity.setTo(new StringBuilder(addresses[j].toString()));
										} else {
											msgEntity.setTo(msgEntity.getTo().append(", ").append(addresses[j].toString()));
										}
								}
						}
						if ((addresses = m.getRecipients(Message.RecipientType.CC)) != null)
						{
								for(int j = 0; j < addresses.length; j++) {	
										
										
										if(msgEntity.getCopyto() ==null) {
											msgEntity.setCopyto(new StringBuilder(addresses[j].toString()));
										} else {
											msgEntity.setCopyto(msgEntity.getCopyto().append(", ").append(addresses[j].toString()));
										}
								}
						}
						if ((addresses = m.getRecipients(Message.RecipientType.BCC)) != null)
						{
								for(int j = 0; j < addresses.length; j++) {	
										if(msgEntity.getHiddencopyto()==null) {
											msgEntity.setHiddencopyto(new StringBuilder(addresses[j].toString()));
										} else {
											msgEntity.setHiddencopyto(new StringBuilder(msgEntity.getHiddencopyto() + "," + addresses[j].toString()));
										}
								}
						}
						Date sentDate = m.getSentDate();
						if(msgEntity != null) {
							if(sentDate != null) {
								msgEntity.setSent_date(new StringBuilder(String.valueOf(sentDate.getTime())));
							} else {
								// A message with no sent date gets the current time, as
								// milliseconds since the epoch.
								msgEntity.setSent_date(new StringBuilder(String.valueOf((new Date()).getTime())));
							}
						}
							
						try {
							Object content = m.getContent();
							if (content instanceof String)
							{
									if(msgEntity != null) {
										msgEntity.setContent(new StringBuilder(content.toString()));
									}
							}
							else if (content instanceof Multipart)
							{		
									Multipart multipart = (Multipart) content;
									int count = multipart.getCount();
									for (int i = 0; i < count; i++) {
										// Content starts as an empty builder so parts can be
										// appended with a leading space.
										if((msgEntity.getContent() == null) || (msgEntity.getContent().toString().trim().equals(""))) {
											msgEntity.setContent(new StringBuilder(""));
										}
										// Compares with != on strings, which tests identity, so in
										// practice every part is appended.
										if(multipart.getBodyPart(i).getContentType() != "attachment") {
											msgEntity.setContent(msgEntity.getContent().append(" ").append(getPlainContent(multipart.getBodyPart(i))));
										}
									}
							} 
							
						}catch (Exception ex) {
								System.out.println("Exception ocurred!");
								ex.printStackTrace();
						}
						
						if(msgEntity != null) {
							if(msgEntity.getId() != null) {
								listIMAPMsgs.add(msgEntity);
							}
						}
				}
		}
		
		/**
		 * Returns a part's text when its content is a String, otherwise an empty builder; nested
		 * multiparts and failures yield empty text.
		 */
		private StringBuilder getPlainContent(BodyPart bodyPart) throws IOException, MessagingException 
		{
			try {
				if(bodyPart.getContent() instanceof String) {
					return new StringBuilder(bodyPart.getContent().toString());
		            
		        } else {
		        	return new StringBuilder("");
				}
			}catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
			return new StringBuilder("");
		}
}
