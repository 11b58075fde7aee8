/*
 * Starts one Crawler thread per character of the fourth argument, giving every thread the same
 * host, password and search-server address plus that single character.
 */
package pkg.crawler.main;

import pkg.crawler.data.conn.Crawler;

public class Main {

    public static void main(String[] args) {

        // Any count other than four prints usage and exits with status zero.
        if (args == null || args.length != 4) {
            System.out.println("Uso:\n"
                    + "java -jar crawler.jar [imap_host] [imap_admin_password] [http_solr_host_address] [login_starts_with]\n"
                    + "imap_host - O endereço que está instalado o Expresso Ex: \"127.1.1.1\"\n"
                    + "imap_admin_password - Senha do usuário 'expresso-admin' Ex: \"admin123\"\n"
                    + "http_solr_host_address - Endereço do servidor do Solr Ex: \"http://127.1.1.1:8983/solr/\"\n"
                    + "login_starts_with - Caracteres que esse crawler deverá verificar Ex: \"abcde\""
                    );
            System.exit(0);
        }

        String host = args[0];
        String password = args[1];
        String hostSolr = args[2];
        String loginStartsWith = args[3];

        // "abc" starts threads for "a", "b" and "c"; a repeated character starts a duplicate
        // crawler, and an empty string starts none.
        for (int i = 0; i < loginStartsWith.length(); i++) {
            Crawler crawler = new Crawler(host, password, hostSolr,
                    String.valueOf(loginStartsWith.charAt(i)));
            // The threads are non-daemon, so the JVM runs until every crawler ends.
            new Thread(crawler).start();
        }

    }
}
