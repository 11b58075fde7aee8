/*
 * Replaces each token's text with its dictionary stem and keeps any prefix that comes before an
 * underscore. A token whose stem lookup returns null keeps its text, so exactly one token goes out
 * for each token that comes in.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public class LemmatizationFilter extends TokenFilter {
  private CharTermAttribute termAttr = addAttribute(CharTermAttribute.class);
  private LemmatizationDictionary dictionary;


  public LemmatizationFilter(TokenStream input, LemmatizationDictionary dictionary) {
      super(input);
      this.dictionary = dictionary;
  }

  @Override
  public final boolean incrementToken() throws IOException {
      if (!input.incrementToken()) return false;

      String term = this.termAttr.toString();
      String stem = null;
      // A prefix counts only when the underscore is past index 0, so a leading underscore sends
      // the whole term to the dictionary. With exactly one inner underscore, "x_running" becomes
      // "x_" plus the stem of "running". Terms that split into any other count, such as "a_b_c" or
      // "a_" (split drops the trailing empty part), keep their text.
      if(term.indexOf("_") > 0) {
        String[] prefixAndWord = term.split("_");
        if(prefixAndWord != null && prefixAndWord.length == 2) {
          stem = dictionary.stem(prefixAndWord[1]) == null ? null : prefixAndWord[0] + "_" + dictionary.stem(prefixAndWord[1]);
        }
      }
      else {
        stem = dictionary.stem(term);
      }
      
      if(stem != null) {
        //save back
        termAttr.copyBuffer(stem.toCharArray(),0,stem.length());
      }
      return true;
  }
}
