/*
 * Copies documents from one Solr index to another, page by page, in ascending updated_at_l order.
 * main reads the command line, builds the feeder with input and output connections, sets the
 * account and keyword filters, then calls feedData with a start time in epoch milliseconds.
 * feedData asks getRecords for each page, which queries through createFilter, and hands every page
 * to saveToSolr. saveToSolr renames a few fields, writes each document to the output client and
 * returns the page's last updated_at_l so the next query can start from it. Account and keywords
 * are read only when createFilter builds a query, so they must be set before feedData.
 */
package com.renririx.DOM.driver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

public class DataFeederToSolr {
	/**
	 * Milliseconds passed to SolrDriver.setTimeOut as the server-side time limit of each query.
	 */
	final private static Integer QUERY_TIMEOUT = 30000;
	/**
	 * Page size; feedData also treats a page of exactly this many rows as the sign that more rows
	 * may follow.
	 */
	final private static Integer NUM_RECORD_PER_PAGE = 1000;
	
	private SolrDriver solrInput;
	private SolrDriver solrOutput;
	private String account;
	private List<String> keywords;
	private List<String> fields;

	
	
	public DataFeederToSolr(String solrInputUrl, String solrOutputUrl) {
		super();
		// Only these fields are requested, so any other field in the input index is not copied.
		this.fields = new ArrayList<String>(Arrays.asList( "id", "text_th", "source_s", "created_at_l", "updated_at_l", "link_s", "user_name_s"));

		this.solrInput = new SolrDriver(solrInputUrl);
		this.solrOutput = new SolrDriver(solrOutputUrl);
	}
	
	public DataFeederToSolr(String solrInputUrl, String solrInputUsername, String solrInputPassword
			, String solrOutputUrl, String solrOutputUsername, String solrOutputPassword) {
		super();
		this.fields = new ArrayList<String>(Arrays.asList( "id", "text_th", "source_s", "created_at_l", "updated_at_l", "link_s", "user_name_s"));
		
		this.solrInput = new SolrDriver(solrInputUrl, solrInputUsername, solrInputPassword);
		this.solrOutput = new SolrDriver(solrOutputUrl, solrOutputUsername, solrOutputPassword);
	}
	
	public void setAccount(String account) {
		this.account = account;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	/**
	 * Pages forward by moving the updated_at_l lower bound, or the offset while a full page leaves
	 * that bound where it was, and keeps going while a page comes back full (1000 rows). A shorter
	 * page or a failed query ends the loop.
	 */
	public void feedData(Long since) {
		// Taken from the first successful page only and used just for the progress line.
		Long numFound = -1L;
		Integer counter = 0;
		// -1 marks that no page has been read yet, so the loop runs at least once.
		Integer latestRecordCounter = -1;
		Integer offset = 0;
		System.out.println("[INFO] Start at " + new Date() + " | since date = " + new Date(since));
		while(latestRecordCounter.equals(-1) || latestRecordCounter.equals(NUM_RECORD_PER_PAGE)) {
			System.out.println("[INFO] Query by since date = " + new Date(since));
			SolrDocumentList docs = getRecords(since, offset);
			if(docs != null) {
				if(numFound < 0) {
					numFound = docs.getNumFound();
				}
				latestRecordCounter = docs.size();
				counter = counter + latestRecordCounter;
				System.out.println("[INFO] Found " + latestRecordCounter + " record(s) (" + counter + "/" + numFound + ")");
				// With since 100 and a full page whose last row has updated_at_l 250, since
				// becomes 250 and offset 0; because the range filter is inclusive, rows at 250 are
				// fetched and written again on the next page.
				Long latestSince = saveToSolr(docs);
				// When the page ends at since, or no document on it carried updated_at_l, since stays
				// the same and the next query skips the rows already read.
				if(latestSince != null && !latestSince.equals(since)) {
					since = latestSince;
					offset = 0;
				} else {
					offset += latestRecordCounter;
				}
			} else {
				// A null page means the query or result extraction failed inside SolrDriver, and
				// the run stops with since at the last value reached.
				break;
			}
		}
		System.out.println("[INFO] Finish at " + new Date() + " | since date = " + new Date(since));
	}
	
	/**
	 * Returns the updated_at_l of the last document on the page that has one, which under the
	 * ascending sort is the page maximum; returns null if no document had it.
	 */
	private Long saveToSolr(SolrDocumentList docs) {
		Long latestUpdateAt = null;
		for (SolrDocument document : docs) {
			try {
				// Documents without an id are skipped, and the output document is keyed by the
				// id's string form.
				if (document.containsKey("id")) {
					String docId = String.valueOf(document.get("id"));
					SolrInputDocument newDoc = new SolrInputDocument();
					newDoc.addField("id", docId);
					for (Map.Entry<String, Object> field : document.entrySet()) {
						String key = field.getKey();
						Object value = field.getValue();
						// Neither id (already added) nor any field whose name contains _version_
						// is copied.
						if(!key.equals("id") && !key.contains("_version_")) {
							// created_at_l and user_name_s are written under the names timestamp_l
							// and username_s.
							if(key.equals("created_at_l")) key = "timestamp_l";
							else if(key.equals("user_name_s")) key = "username_s";
							if(value != null) {
								// updated_at_l is only recorded for the return value and is not
								// added to the output document.
								if(key.equals("updated_at_l")) {
									latestUpdateAt = Long.parseLong(String.valueOf(value));
								} else if(key.equals("text_th")) {
									newDoc.addField(key, value);
								} else {
									newDoc.addField(key, value);
								}
							}
						}
					}
					try {
						// Adds through the output driver's public client; a failure on one
						// document is printed and the loop moves on to the next.
						solrOutput.solrClient.add(newDoc);
					} catch (SolrServerException e) {
						e.printStackTrace(System.out);
					}
				}
			} catch(Exception e) {
				e.printStackTrace(System.out);
			};
		}
		return latestUpdateAt;
	}
	
	private SolrDocumentList getRecords(Long since, Integer offset) {
		SolrDocumentList results = null;
		SolrQuery query = createFilter(since, offset);
		QueryResponse response;
		try {
			response = solrInput.query(query);
			results = solrInput.getResults(response);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return results;
	}
	
	private SolrQuery createFilter(Long since, Integer offset) {
		// A null since is treated as 0, so the range filter below starts from 0.
		if(since == null) since = 0L;
		SolrQuery initialQuery = SolrDriver.createQuery();
		initialQuery = SolrDriver.setTimeOut(initialQuery, QUERY_TIMEOUT);
		initialQuery = SolrDriver.setParameter(initialQuery, "wt", "json");
		initialQuery = SolrDriver.setParameter(initialQuery, "indent", true);
		String queryString = null;
		// Keywords are ORed inside one text_th clause: ["a","b"] gives text_th:(a OR b). A list
		// whose entries join to an empty string, such as [""] from splitting an empty argument,
		// matches every document.
		if(keywords != null && !String.join("", keywords).isEmpty()) {
			String textKeyword = "text_th:(";
			for(String keyword : keywords) {
				if(!textKeyword.endsWith("(")) textKeyword += " OR ";
				textKeyword += keyword;
			}
			textKeyword += ")";
			queryString = textKeyword;
		} else {
			queryString = "*:*";
		}
		initialQuery = SolrDriver.setQuery(initialQuery, queryString);
		for(String field : fields) {
			initialQuery = SolrDriver.addDisplayField(initialQuery, field);
		}
		// Inclusive lower bound, so documents updated exactly at since are returned again.
		String filter = "updated_at_l:[" + since + " TO *]";
		initialQuery = SolrDriver.addFilterQuery(initialQuery, filter);
		// Restricts results to documents whose origin_accounts_ss holds the account; a null or
		// empty account adds no filter.
		if(this.account != null && !this.account.isEmpty()) {
			String accountFilter = "origin_accounts_ss:" + this.account;
			initialQuery = SolrDriver.addFilterQuery(initialQuery, accountFilter);
		}
		// The offset stays 0 while each page is reached through the since filter; it skips rows only
		// while since cannot move.
		initialQuery = SolrDriver.setPagingFromOffset(initialQuery, offset, NUM_RECORD_PER_PAGE);
		// Ascending order makes the last document of each page carry the highest updated_at_l,
		// which saveToSolr returns as the next since.
		initialQuery = SolrDriver.setSort(initialQuery, "updated_at_l", true);
		return initialQuery;
	}
	
	public static void main(String[] args) {
		String progName = DataFeederToSolr.class.getSimpleName();
		// More than seven arguments select the nine-argument form with output credentials; exactly
		// eight arguments print the usage and exit.
		if(args.length > 7) {
			if (args.length != 9) {
				System.out.println("Usage: " + progName + " $SOLRINPUTURL $SOLRINPUTUSERNAME $SOLRINPUTPASSWORD $SOLROUTPUTURL $SOLROUTPUTUSERNAME $SOLROUTPUTPASSWORD $ACCOUNT $KEYWORDS $SINCE");
				System.exit(-1);
			}
	
			String solrInputUrlStr = args[0];
			String solrInputUsername = args[1];
			String solrInputPassword = args[2];
	
			String solrOutputUrlStr = args[3];
			String solrOutputUsername = args[4];
			String solrOutputPassword = args[5];
	
			String account = args[6];
			// Keywords arrive as one comma-separated argument.
			List<String> keywords = new ArrayList<String>(Arrays.asList(args[7].split(",")));
			Long since = Long.parseLong(args[8]);

			DataFeederToSolr solr = new DataFeederToSolr(solrInputUrlStr, solrInputUsername, solrInputPassword
					,solrOutputUrlStr, solrOutputUsername, solrOutputPassword);
	
			solr.setAccount(account);
			solr.setKeywords(keywords);
			solr.feedData(since);
		} else {
			if (args.length != 7) {
				System.out.println("Usage: " + progName + " $SOLRINPUTURL $SOLRINPUTUSERNAME $SOLRINPUTPASSWORD $SOLROUTPUTURL $ACCOUNT $KEYWORDS $SINCE");
				System.exit(-1);
			}
	
			String solrInputUrlStr = args[0];
			String solrInputUsername = args[1];
			String solrInputPassword = args[2];
	
			String solrOutputUrlStr = args[3];
			// With empty output credentials, SolrDriver uses the output URL unchanged.
			String solrOutputUsername = "";
			String solrOutputPassword = "";
	
			String account = args[4];
			List<String> keywords = new ArrayList<String>(Arrays.asList(args[5].split(",")));
			Long since = Long.parseLong(args[6]);

			DataFeederToSolr solr = new DataFeederToSolr(solrInputUrlStr, solrInputUsername, solrInputPassword
					,solrOutputUrlStr, solrOutputUsername, solrOutputPassword);
	
			solr.setAccount(account);
			solr.setKeywords(keywords);
			solr.feedData(since);
		}
	}
}
