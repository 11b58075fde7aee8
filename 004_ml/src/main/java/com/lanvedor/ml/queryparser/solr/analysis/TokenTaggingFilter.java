/*
 * Runs a query tagger over the whole remaining token stream at once. It emits each original token
 * and then, after all the originals, a copy of each one prefixed with its tag and an underscore. A
 * call that finds the queue empty reads one token, and tagInputString drains the rest, captures
 * each token's state and fills allTokens. Each later call restores one queued item until the queue
 * is empty again.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import com.lanvedor.ml.querytagger.RelabelSecondaryProductFilter;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.util.AttributeSource;
import org.apache.solr.handler.AnalysisRequestHandlerBase;

public class TokenTaggingFilter extends TokenFilter {

    private static final Logger logger = LogManager.getLogger(TokenTaggingFilter.class);

    private String model;
    private SHCQueryTagger tagger;
    private volatile CharTermAttribute termAtt ;
    private volatile PositionIncrementAttribute posIncrAtt;
    /**
     * Pending output: the originals of a batch are queued first, then their tagged copies, both in
     * token order.
     */
    private volatile Queue<Item> allTokens = new LinkedList<Item>();
    private volatile AnalysisRequestHandlerBase.TokenTrackingAttribute trackingAttr;
    /**
     * Counts emitted tokens across the filter's lifetime; nothing in this filter resets it.
     */
    private AtomicInteger showCounter = new AtomicInteger(0);

    private volatile String [] delimiters;

    public TokenTaggingFilter(TokenStream input, String model) {
        this(input, model, null);
    }

    public TokenTaggingFilter(TokenStream input, String model, String [] delimiters) {
        super(input);
        termAtt = addAttribute(CharTermAttribute.class);
        posIncrAtt = addAttribute(PositionIncrementAttribute.class);
        this.model = model;
        this.delimiters = delimiters;
        init();
    }

    /**
     * An exception here is only logged, which leaves tagger null. Tagging then fails in
     * tagInputString, whose catch logs it, and no tokens are emitted.
     */
    private synchronized void init() {
        try {
            this.tagger = new SHCQueryTagger(model);
            if (this.delimiters != null && this.delimiters.length > 0) {
                this.tagger.addFilter(new RelabelSecondaryProductFilter(this.delimiters));
            }
        } catch (Exception e) {
            logger.error("init failed.", e);
        }
    }

    @Override
    public final boolean incrementToken() throws IOException {
        //from the queue, or tag the rest of the input
        Item item = allTokens.poll();
        if(item == null) {
            if (!input.incrementToken()) {
                return false;
            }

            tagInputString(termAtt.toString());
            item = allTokens.poll();
            // An empty queue after tagging ends the stream.
            return resetAttrs(item);
        }
        else {
            return resetAttrs(item);
        }
    }

    /**
     * Restores the captured state and then overwrites the text. Every item, original or tagged,
     * gets an increment of 1, whatever position the item holds.
     */
    private boolean resetAttrs(Item item) {
        if (item != null) {
            this.restoreState(item.getState());
            termAtt.setEmpty();
            termAtt.append(item.getToken());
            posIncrAtt.setPositionIncrement(1);
            if (hasTrackingAtt()) {
                // The next counter value serves as both the single base position and the position;
                // for example, the third token emitted gets [3] and 3.
                trackingAttr.reset(new int[] {showCounter.incrementAndGet()}, showCounter.get());
            }
        }
        return item != null;
    }

    /**
     * The current term is taken only when it is not blank. Its state and increment are captured
     * before the loop, because each input.incrementToken overwrites the shared attributes.
     */
    private void tagInputString(String currentTerm) {
        try {
            List<State> allState = new ArrayList<State>();
            List<Integer> positionIncrements = new ArrayList<Integer>();
            List<String> originalTokens = new ArrayList<String>();

            if(StringUtils.isNotBlank(currentTerm)) {
                positionIncrements.add(posIncrAtt.getPositionIncrement());
                allState.add(this.captureState());
                originalTokens.add(currentTerm);
            }

            while (input.incrementToken()) {
                originalTokens.add(termAtt.toString());
                allState.add(this.captureState());
                positionIncrements.add(posIncrAtt.getPositionIncrement());
            }

            String [] tokens = originalTokens.toArray(new String[originalTokens.size()]);
            String [] tags = tagger.tag(tokens);
            if (ArrayUtils.isEmpty(tags)) {
                logger.error("can't obtain the term(" + Arrays.toString(originalTokens.toArray())
                        + ") of tag from the model->" + this.model);
            }

            // A token is queued only when tags has an entry at its index. For example, [red,
            // shoes] with [t1, t2] queues red, shoes, t1_red, t2_shoes; with [t1], it queues only
            // red and t1_red.
            List<Item> taggedTokens = new ArrayList<Item>();
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i];
                if(tags != null && tags.length > i) {
                    String newToken = tags[i] + "_" + token;
                    //attribute from token
                    allTokens.add(new Item(token, getCurrentState(allState, i), getCurrentPosition(positionIncrements, i)));
                    taggedTokens.add(new Item(newToken, getCurrentState(allState, i), 1));
                }
                else {
                    logger.error("Can't obtain the term (" + token + ") of "
                            + " tag from the model->" + this.model);
                }
            }
            allTokens.addAll(taggedTokens);

            if(logger.isDebugEnabled()) {
                logger.debug("allTokens size is " + allTokens.size() +
                        ", " + Arrays.toString(allTokens.toArray()));
            }
        } catch (Exception e) {
            // Originals queued before a failure are still emitted, but tagged copies are added
            // only after the loop finishes.
            logger.error("tag the input stream failed.", e);
        }
    }

    private AttributeSource.State getCurrentState(List<State> allState, int expectIndex) {
        if (expectIndex >= allState.size()) {
            State lastState = allState.get(allState.size() - 1);
            return lastState.clone();
        } else {
            return allState.get(expectIndex);
        }
    }

    /**
     * Returns 1 when no increment was recorded for the index.
     */
    private int getCurrentPosition(List<Integer> positionList, int expectIndex) {
        return expectIndex >= positionList.size() ? 1 : positionList.get(expectIndex);
    }

    /**
     * Fetches the tracking attribute on first use and caches it, then reports true only while the
     * stream still holds it.
     */
    private boolean hasTrackingAtt() {
        if(trackingAttr == null && hasAttribute(AnalysisRequestHandlerBase.TokenTrackingAttribute.class)) {
            trackingAttr = getAttribute(AnalysisRequestHandlerBase.TokenTrackingAttribute.class);
        }
        return trackingAttr != null && hasAttribute(AnalysisRequestHandlerBase.TokenTrackingAttribute.class);
    }

    class Item {

        private final String token;
        private final State state;
        private final int position;

        public Item(String token, State state, int position) {
            this.token = token;
            this.state = state;
            this.position = position;
        }

        public String getToken() {
            return token;
        }

        public State getState() {
            return state;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public String toString() {
            return "Item{token=" + token + ", state=" + state + ", position=" + position + '}';
        }
    }
}
