/*
 * Reads the whole remaining input in one batch and groups the tokens into position stages. Each
 * stage is paired with a tag-prefixed token that comes later in the stream. For a run of stages
 * holding tokens of type "SYNONYM", it adds a copy of each synonym prefixed with the run's single
 * tag. Output goes into a FIFO queue that later calls drain before the next batch is read, and
 * reset empties the queue.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.AttributeSource;
import org.apache.solr.handler.AnalysisRequestHandlerBase;

public class TaggingSynonymsTokenFilter extends TokenFilter {

    private final CharTermAttribute termAtt;
    private final TypeAttribute typeAttr;
    private final PositionIncrementAttribute posIncrAtt;
    private AnalysisRequestHandlerBase.TokenTrackingAttribute trackerAtt = addAttribute(AnalysisRequestHandlerBase.TokenTrackingAttribute.class);

    private static final String SYNONYM_TYPE = "SYNONYM";

    private final Pattern pattern;

    /**
     * Holds the current batch in output order; each call takes one token from its head.
     */
    private final Queue<Token> tokenQueue;

    /**
     * One buffered token: its text, the attribute snapshot to restore, the position increment to
     * emit, and its type.
     */
    private class Token {

        String token;
        AttributeSource.State state;
        int position;
        String type;

        public Token(String token, State state, int position, String type) {
            this.token = token;
            this.state = state;
            this.position = position;
            this.type = type;
        }

        @Override
        public String toString() {
            return "Term{" + "token=" + token + ", posIncr=" + position + ", type=" + type + '}';
        }
    }

    public TaggingSynonymsTokenFilter(TokenStream in, String tags) {
        super(in);
        termAtt = addAttribute(CharTermAttribute.class);
        typeAttr = addAttribute(TypeAttribute.class);
        posIncrAtt = addAttribute(PositionIncrementAttribute.class);
        // tags is inserted into the regex as is, so a value such as "a|b" acts as alternatives;
        // the match ignores case and needs an underscore right after the tag.
        pattern = Pattern.compile("^(" + tags + ")_.*$", Pattern.CASE_INSENSITIVE);
        tokenQueue = new LinkedList<Token>();
    }

    @Override
    public final boolean incrementToken() throws IOException {
        Token term = tokenQueue.poll();
        if (term == null) {
            Map<Integer, Token> tagToken = new HashMap<Integer, Token>();
            List<ArrayList<Token>> notagToken = new ArrayList<ArrayList<Token>>();
            if (!input.incrementToken()) {
                return false;
            }
            // The first token of a batch is never tested against the tag pattern; it always opens
            // stage 0 as a plain token.
            Token nterm = new Token(termAtt.toString(), this.captureState().clone(),
                    0, typeAttr.type());
            int stage = 0;
            notagToken.add(stage, new ArrayList<Token>());
            notagToken.get(stage).add(nterm);
            while (input.incrementToken()) {
                String token = termAtt.toString();
                int posInc = posIncrAtt.getPositionIncrement();
                String type = typeAttr.type();
                // Only an increment of exactly 1 opens a new stage. Tokens with increment 0, and
                // also those with larger increments, join the current stage.
                if (posInc == 1) {
                    stage++;
                    notagToken.add(stage, new ArrayList<Token>());
                }
                ArrayList<Token> termStages = notagToken.get(stage);
                State state = this.captureState();
                // Tagged tokens are lowercased and collected separately from their stages, keyed by
                // the stage they came in, then paired with the stage of the token they tag.
                if (pattern.matcher(token).matches()) {
                    nterm = new Token(token.toLowerCase(), state, 0, type);
                    // One tagged token is kept per stage, and a later one for the same stage
                    // replaces it.
                    tagToken.put(stage, nterm);
                } else {
                    nterm = new Token(token, state, 0, type);
                    termStages.add(nterm);
                }
            }
            // The tags are cleared after pairing, so the same map can be reused for the next
            // batch of input.
            notagToken = correctPositions(notagToken, tagToken);
            tagToken.clear();

            taggingSynonymBlocks(notagToken);

            // This first token keeps the position increment held in its restored state, because
            // only the other branch sets the increment from the stored value.
            term = tokenQueue.poll();
            if (term != null) {
                clearAttributes();
                this.restoreState(term.state);
                termAtt.setEmpty();
                termAtt.append(term.token);
                typeAttr.setType(term.type);
            }
        } else {
            clearAttributes();
            this.restoreState(term.state);
            termAtt.setEmpty();
            termAtt.append(term.token);
            posIncrAtt.setPositionIncrement(term.position);
            typeAttr.setType(term.type);
        }
        return true;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        tokenQueue.clear();
    }

    /**
     * The tagged tokens follow the plain ones in the same order, one per position, so the tagged
     * token of stage i came in at stage i + half the stage count. It is placed first in stage i,
     * takes that stage's state and an increment of 1. Other tokens keep an increment of 0. Stages
     * without a tagged token make their first token the one that advances the position.
     */
    private List<ArrayList<Token>> correctPositions(List<ArrayList<Token>> notagToken, Map<Integer, Token> tagToken) {
        for (int i = 0; i < notagToken.size(); i++) {
            List<Token> terms = notagToken.get(i);
            if (!terms.isEmpty()) {
                Token firstToken = terms.get(0);
                // For example, plain stages 0 and 1 followed by tagged stages 2 and 3 give a size
                // of 4, so stage 0 looks up key 2 and stage 1 looks up key 3. The tagged stages
                // themselves are empty and are skipped.
                Token taggedToken = tagToken.get(i + notagToken.size() / 2);
                if (taggedToken != null) {
                    taggedToken.state = firstToken.state;
                    taggedToken.position = 1;
                    terms.add(0, taggedToken);
                } else {
                    firstToken.position = 1;
                }
            }
        }
        return notagToken;
    }

    /**
     * Joins consecutive stages that contain a SYNONYM token into one run. A stage without synonyms
     * first flushes the pending run and then queues its own tokens, so output keeps stage order.
     */
    private void taggingSynonymBlocks(List<ArrayList<Token>> blocks) {
        if (blocks == null || blocks.isEmpty()) {
            return;
        }
        List<Token> ntokens = new ArrayList<Token>();
        for (int i = 0; i < blocks.size(); i++) {
            List<Token> tokens = blocks.get(i);
            if (tokens.isEmpty()) {
                continue;
            }

            if (hasSynonyms(tokens)) {
                ntokens.addAll(tokens);
            } else {
                taggingSynonyms(ntokens);
                tokenQueue.addAll(tokens);
                ntokens.clear();
            }
        }
        if (!ntokens.isEmpty()) {
            taggingSynonyms(ntokens);
        }
    }

    /**
     * Each SYNONYM token is followed by a copy carrying the run's tag, with increment 0 and the
     * same state. For example, the run [adj_red, red, crimson(SYNONYM)] queues adj_red, red,
     * crimson, adj_crimson.
     */
    private void taggingSynonyms(List<Token> blocks) {
        if (blocks.isEmpty()) {
            return;
        }
        String tag = uniqueOneLabel(blocks);
        if (tag == null) {
            tokenQueue.addAll(blocks);
            return;
        }

        for (Token token : blocks) {
            tokenQueue.add(token);
            if (token.type.equals(SYNONYM_TYPE)) {
                String taggedSynonym = tag + "_" + token.token;
                tokenQueue.add(new Token(taggedSynonym, token.state, 0, token.type));
            }
        }
    }

    private boolean hasSynonyms(List<Token> blocks) {
        for (Token term : blocks) {
            if (term.type.equals(SYNONYM_TYPE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text before the first underscore when every tagged token in the run shares it;
     * returns null when there are no tagged tokens or more than one prefix.
     */
    private String uniqueOneLabel(List<Token> blocks) {
        Set<String> tagSet = null;
        for (Token token : blocks) {
            if (pattern.matcher(token.token).matches()) {
                if (tagSet == null) {
                    tagSet = new HashSet<String>();
                }
                String tag = token.token.split("_")[0];
                tagSet.add(tag);
            }
        }
        if (tagSet == null || tagSet.size() != 1) {
            return null;
        }
        return tagSet.iterator().next();
    }


}
