/*
 * Helpers that parser stages use to build PipelineDocuments from a ParserContext and to decide how
 * raw bytes should be read. detectCharset scores possible encodings and, when the context names no
 * content type, calls detectMediaType, which also writes its result back into the context.
 * handleError reports a parse failure through the Emitter and then ignores it, logs it, rethrows
 * it or turns it into a marked error document, built by the same context copying used for normal
 * documents. The ID and truncation helpers edit a finished document in place.
 */
package com.ixsadex.apollo.pipeline.parse.internal;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.common.util.Pair;
import com.ixsadex.apollo.pipeline.parse.api.Emitter;
import com.ixsadex.apollo.pipeline.parse.api.MarkableError;
import com.ixsadex.apollo.pipeline.parse.api.ParserContext;
import com.ixsadex.apollo.pipeline.parse.api.ParserStageConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.tika.Tika;
import org.apache.tika.config.TikaConfig;
import org.apache.tika.detect.Detector;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.parser.txt.CharsetDetector;
import org.apache.tika.parser.txt.CharsetMatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParserUtils {
  private static final Logger logger = LoggerFactory.getLogger(ParserUtils.class);
  private static final TikaConfig tikaConfig = TikaConfig.getDefaultConfig();

  public static PipelineDocument newDocumentFromMetadata(ParserContext context) {
    PipelineDocument document = new PipelineDocument();
    copyContextToDocumentFields(document, context);
    return document;
  }

  /**
   * Non-internal context entries go in first; absolute_resource_name is then added with a string
   * hint, so every document built here records its source.
   */
  public static void copyContextToDocumentFields(PipelineDocument document, ParserContext context) {
    context.forEachNonInternal(document::addFields);
    document.addField("absolute_resource_name", context.getAbsoluteResourceName());
    document.addHint("absolute_resource_name", "type_string");
  }

  /**
   * Returns a charset name that Charset supports, with UTF-8 as the fallback when detection finds
   * nothing, is weak or names an unsupported set.
   */
  public static String detectCharset(byte[] bytes, ParserContext context) {
    String selectedCharset;
    Optional<String> declaredCharset = context.getCharset();
    if (!declaredCharset.isPresent()) {
      MediaType mediaType;
      Optional<String> contentType = context.getContentType();

      // The literal content type "detect" counts as no type at all, so the bytes are sniffed
      // instead of parsing it.
      if (contentType.isPresent() && !contentType.get().equals("detect")) {
        mediaType = MediaType.parse(contentType.get());
      } else {
        // Following call detects media type, and also sets the content type in the context
        mediaType = detectMediaType(bytes, context, false);
      }
      // Only a charset parameter, as in "text/html; charset=ISO-8859-1", becomes the declared
      // encoding; a null media type from a failed detection leaves it empty.
      if (mediaType != null && mediaType.getParameters().containsKey("charset")) {
        declaredCharset = Optional.of(mediaType.getParameters().get("charset"));
      }
    }

    CharsetDetector detector = new CharsetDetector();
    if (declaredCharset.isPresent()) {
      detector.setDeclaredEncoding(declaredCharset.get());
    }
    detector.setText(bytes);
    CharsetMatch[] charsetMatches = detector.detectAll();

    if (charsetMatches != null && charsetMatches.length > 0) {
      LinkedList<Pair<String, Integer>> totalMatches = new LinkedList<>();
      if (charsetMatches[0].getConfidence() == 100) {
        // perfect match: take the confidences as they are, without tallying
        for (CharsetMatch cm : charsetMatches) {
          totalMatches.add(new Pair<>(cm.getName(), cm.getConfidence()));
        }
      } else {
        // Without a perfect match, scores under 40% of the best are dropped and the rest are
        // summed per name. Example: windows-1252 80, UTF-8 50, ISO-8859-1 30 give cutoff 32, so
        // ISO-8859-1 is dropped and the totals are 80 and 50.
        int cutoff = charsetMatches[0].getConfidence() * 4 / 10;
        Map<String, Integer> tallied = new HashMap<>();
        for (CharsetMatch m : charsetMatches) {
          if (m.getConfidence() >= cutoff) {
            Integer totalConfidence = tallied.get(m.getName());
            if (totalConfidence == null) {
              tallied.put(m.getName(), m.getConfidence());
            } else {
              tallied.put(m.getName(), totalConfidence + m.getConfidence());
            }
          }
        }
        tallied.forEach((k, v) -> totalMatches.add(new Pair<>(k, v)));
      }
      // Highest total first; the first entry is the default choice, and its total is the
      // confidence checked below.
      Collections.sort(totalMatches, (o1, o2) -> o2.getRight().compareTo(o1.getRight()));
      selectedCharset = totalMatches.get(0).getLeft();
      int highConfidence = totalMatches.get(0).getRight();
      // Only the first UTF-8 entry is examined, and it wins only on a tie with the top total; with
      // totals 80 and 50, windows-1252 stays.
      for (Pair<String, Integer> match : totalMatches) {
        if (!match.getLeft().equals("UTF-8")) {
          continue;
        }
        if (match.getRight() >= highConfidence) {
          selectedCharset = "UTF-8";
        }
        break;
      }

      // Confidence is scaled down for short inputs: 30 bytes at 35 give 17, and 80 bytes at 25
      // give 17, both under 20, so UTF-8 is chosen.
      if (bytes.length < 40) {
        highConfidence = (int) (highConfidence * 0.5f);
      } else if (bytes.length < 100) {
        highConfidence = (int) (highConfidence * 0.7f);
      }
      if (highConfidence < 20) {
        selectedCharset = "UTF-8";
      }
    } else {
      selectedCharset = "UTF-8";
    }

    // A name the JVM cannot load is replaced by UTF-8, so callers can pass the result to
    // Charset.forName.
    if (!Charset.isSupported(selectedCharset)) selectedCharset = "UTF-8";

    return selectedCharset;
  }

  /**
   * Tries the file name first when useExtension is set, and sniffs the bytes if that was skipped
   * or inconclusive; it may store the result in the context.
   */
  public static MediaType detectMediaType(byte[] bytes, ParserContext context, boolean useExtension) {
    Detector detector = tikaConfig.getDetector();

    String resourceName = context.containsKey(ParserContext.FILE_NAME) ? context.getFileName() : context.getResourceName();
    Optional<String> contentType = context.getContentType();
    Metadata metadata = new Metadata();
    metadata.add(Metadata.RESOURCE_NAME_KEY, resourceName);
    if (contentType.isPresent() && !contentType.get().equals("detect")) {
      metadata.add(Metadata.CONTENT_TYPE, contentType.get());
    }

    MediaType mediaType = null;
    try {
      if (useExtension && !StringUtils.isBlank(resourceName)) {
        Tika tika = new Tika(detector, tikaConfig.getParser(), tikaConfig.getTranslator());
        mediaType = MediaType.parse(tika.detect(resourceName));
      }
      // Byte sniffing runs when the name lookup was skipped or returned only
      // application/octet-stream.
      if (mediaType == null || MediaType.OCTET_STREAM.equals(mediaType)) {
        mediaType = detector.detect(new ByteArrayInputStream(bytes), metadata);
      }
    } catch (IOException e) {
      // A detection failure is only logged; mediaType may then be null and the caller must handle that.
      logger.debug("Error detecting media type, context={}, exception={}", context, e.getMessage());
    }

    // The context's content type is overwritten only when it is missing, generic (form-urlencoded
    // or octet-stream) or "detect", so a specific caller-supplied type survives; a null result is
    // stored as application/octet-stream.
    if (!contentType.isPresent() ||
        (contentType.get().equals("application/x-www-form-urlencoded")) ||
        (contentType.get().equals(MediaType.OCTET_STREAM.toString())) ||
        (contentType.get().equals("detect"))) {
      if (mediaType != null) {
        context.setContentType(mediaType.toString());
      } else {
        context.setContentType(MediaType.OCTET_STREAM.toString());
      }
    }
    return mediaType;
  }

  /**
   * Emits the error in every mode before acting on errorHandling; the type parameter lets FAIL
   * rethrow the caller's own exception type.
   */
  public static <X extends IOException> void
  handleError(ParserStageConfig.ErrorHandling errorHandling, ParserContext context, Emitter emitter, MetricRegistry metricRegistry, X parsingException) throws X {
    String resourceName = context.getAbsoluteResourceName();
    emitter.emitError(parsingException, context);
    switch (errorHandling) {
      case IGNORE:
        logger.debug("Encountered a parsing error, ignoring: " + resourceName);
        break;
      case LOG:
        logger.error("Encountered a parsing error, continuing: " + resourceName, parsingException);
        break;
      case FAIL:
        // FAIL counts the abort on the error.abort meter and rethrows, which ends the caller's
        // parse.
        metricRegistry.meter("error.abort").mark();
        logger.error("Encountered a parsing error, aborting: " + resourceName);
        throw (parsingException);
      case MARK:
        logger.debug("Encountered a parsing error, marking failed document: {}", resourceName);
        // MARK emits a context-based document carrying the exception message and class name as
        // string fields; a MarkableError may add its own fields first.
        PipelineDocument errorDocument = newDocumentFromMetadata(context);
        errorDocument.addField(ParserContext.ERROR_MESSAGE, parsingException.getMessage());
        errorDocument.addHint(ParserContext.ERROR_MESSAGE, "type_string");
        errorDocument.addField(ParserContext.ERROR_CLASS, parsingException.getClass().getSimpleName());
        errorDocument.addHint(ParserContext.ERROR_CLASS, "type_string");
        if (parsingException instanceof MarkableError) {
          ((MarkableError) parsingException).accept(errorDocument);
        }
        emitter.emitDocument(errorDocument, context);
        break;
    }
  }

  /**
   * Sets the ID from the first value of idField. A null idField, an absent field or a null first
   * value leaves the ID unchanged.
   */
  public static void generateDocumentID(PipelineDocument doc, @Nullable String idField) {
    if (idField == null) {
      return;
    }

    if (doc.hasField(idField) && doc.getFirstFieldValue(idField) != null) {
      doc.setId(String.valueOf(doc.getFirstFieldValue(idField)));
    }
  }

  public static void truncateDocumentFields(PipelineDocument doc, int maxFieldLength) {
    if (maxFieldLength < 0) {
      // maxFieldLength less than zero means there's no size limit
      return;
    }

    for (String fieldName : doc.getAllFieldNames()) {
      for (PipelineField field : doc.getFields(fieldName)) {
        Object fieldValue = field.getValue();
        if (fieldValue instanceof String) {
          // StringUtils.abbreviate rejects widths under 4, hence the floor. Limit 10 turns
          // "abcdefghijklmno" into "abcdefg...", and limit 0 gives "a...". Shorter strings stay as
          // they are.
          field.setValue(StringUtils.abbreviate((String) fieldValue, Math.max(maxFieldLength, 4)));
        } else if (fieldValue instanceof byte[]) {
          // Byte arrays are cut to exactly maxFieldLength with no marker, and limit 0 leaves an
          // empty array. Values of other types are left untouched.
          byte[] byteArray = (byte[]) fieldValue;
          if (byteArray.length > maxFieldLength) {
            field.setValue(Arrays.copyOf(byteArray, maxFieldLength));
          }
        }
      }
    }
  }
}
