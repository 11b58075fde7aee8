package pkg.crawler.main;

import pkg.crawler.data.conn.Crawler;

/**
 * Entry point that crawls all mailboxes on an IMAP host into a Solr server.
 */
public class Main
{
		public static void main(String[] args)
		{
				// Exactly three arguments are required; the usage text lists a fourth,
				// login_starts_with, which would be rejected.
				if (args == null || args.length != 3)
				{
						System.out.println("Uso:\njava -jar crawler.jar [imap_host] [imap_admin_password] [http_solr_host_address] [login_starts_with]\n"
								+ "imap_host - O endereço que está instalado o Expresso Ex: \"127.1.1.1\"\n"
								+ "imap_admin_password - Senha do usuário 'expresso-admin' Ex: \"admin123\"\n"
								+ "http_solr_host_address - Endereço do servidor do Solr Ex: \"http://127.1.1.1:8983/solr/\"\n"
								+ "login_starts_with - Caracteres que esse crawler deverá verificar Ex: \"abcde\"");
						// Exits with status 0 even on bad usage.
						System.exit(0);
				}
				String host = args[0],
													password = args[1],
													hostSolr = args[2];

				Crawler imapToSolr = new Crawler(host, password, hostSolr);
				imapToSolr.run();
		}
}
