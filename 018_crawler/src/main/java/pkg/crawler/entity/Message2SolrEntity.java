package pkg.crawler.entity;

/**
 * One mail message as the crawler sends it to Solr; every field starts null.
 */
public class Message2SolrEntity
{
		private StringBuilder id;
		private StringBuilder user;
		private StringBuilder folder;
		private StringBuilder msgNo;
		private StringBuilder from;
		private StringBuilder to;
		private StringBuilder subject;
		private StringBuilder content;
		private StringBuilder copyto;
		private StringBuilder sent_date;
		private StringBuilder hiddencopyto;
		
		public StringBuilder getId()
		{
				return id;
		}
		
		public void setId(StringBuilder id)
		{
				this.id = id;
		}
		
		public StringBuilder getUser()
		{
				return user;
		}
		
		public void setUser(StringBuilder user)
		{
				this.user = user;
		}
		
		public StringBuilder getFolder()
		{
				return folder;
		}
		
		public void setFolder(StringBuilder folder)
		{
				this.folder = folder;
		}
		
		public StringBuilder getMsgNo()
		{
				return msgNo;
		}
		
		public void setMsgNo(StringBuilder msgNo)
		{
				this.msgNo = msgNo;
		}
		
		public StringBuilder getFrom()
		{
				return from;
		}
		
		public void setFrom(StringBuilder from)
		{
				this.from = from;
		}
		
		public StringBuilder getTo()
		{
				return to;
		}
		
		public void setTo(StringBuilder to)
		{
				this.to = to;
		}
		
		public StringBuilder getSubject()
		{
				return subject;
		}
		
		public void setSubject(StringBuilder subject)
		{
				this.subject = subject;
		}
		
		public StringBuilder getContent()
		{
				return content;
		}
		
		public void setContent(StringBuilder content)
		{
				this.content = content;
		}
		
		public StringBuilder getCopyto()
		{
				return copyto;
		}
		
		public void setCopyto(StringBuilder copyto)
		{
				this.copyto = copyto;
		}
		
		public StringBuilder getSent_date()
		{
				return sent_date;
		}
		
		public void setSent_date(StringBuilder sent_date)
		{
				this.sent_date = sent_date;
		}
		
		public StringBuilder getHiddencopyto()
		{
				return hiddencopyto;
		}
		
		public void setHiddencopyto(StringBuilder hiddencopyto)
		{
				this.hiddencopyto = hiddencopyto;
		}
}
