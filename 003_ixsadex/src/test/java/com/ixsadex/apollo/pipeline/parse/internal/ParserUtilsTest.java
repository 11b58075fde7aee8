package com.ixsadex.apollo.pipeline.parse.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.parse.api.Emitter;
import com.ixsadex.apollo.pipeline.parse.api.MarkableError;
import com.ixsadex.apollo.pipeline.parse.api.ParserContext;
import com.ixsadex.apollo.pipeline.parse.api.ParserStageConfig.ErrorHandling;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParserUtilsTest {

  private static final String TEXT = "Schöne Grüße aus Köln, où l'été est très doux et les forêts sont pleines de mûres et de fraîcheur. ";

  private static ParserContext context(String contentType) {
    ParserContext context = new ParserContext("a.bin", "/data/a.bin");
    context.setContentType(contentType);
    return context;
  }

  @Test
  public void detectsCharsetAndMediaType() {
    assertEquals("UTF-8", ParserUtils.detectCharset(TEXT.getBytes(StandardCharsets.UTF_8), context(null)));
    assertEquals("ISO-8859-1", ParserUtils.detectCharset(TEXT.getBytes(StandardCharsets.ISO_8859_1), context("text/plain")));
    // too short to trust, so UTF-8
    assertEquals("UTF-8", ParserUtils.detectCharset("Grüße".getBytes(StandardCharsets.ISO_8859_1), context("text/plain")));

    ParserContext pdf = context("detect");
    assertEquals("application/pdf", ParserUtils.detectMediaType("%PDF-1.4\n%âãÏÓ\n".getBytes(StandardCharsets.ISO_8859_1), pdf, false).toString());
    assertEquals("application/pdf", pdf.getContentType().get());
    ParserContext docx = context(null);
    docx.add(ParserContext.FILE_NAME, "report.docx");
    assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        ParserUtils.detectMediaType(new byte[]{1, 2, 3}, docx, true).toString());
    // a specific given type is kept
    ParserContext html = context("text/html");
    ParserUtils.detectMediaType("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII), html, false);
    assertEquals("text/html", html.getContentType().get());
  }

  static class MarkedError extends IOException implements MarkableError {
    MarkedError() {
      super("bad page");
    }

    public void accept(PipelineDocument errorDocument) {
      errorDocument.addField("page", 3);
    }
  }

  @Test
  public void handlesErrorsByPolicy() throws IOException {
    List<Object> emitted = new ArrayList<>();
    Emitter emitter = new Emitter() {
      public void emitDocument(PipelineDocument document, ParserContext context) {
        emitted.add(document);
      }

      public void emitError(Exception error, ParserContext context) {
        emitted.add(error);
      }
    };
    MetricRegistry metrics = new MetricRegistry();
    ParserContext context = context("text/plain");
    context.add("author", "ann");
    context.add("_internal", "x");
    MarkedError error = new MarkedError();

    ParserUtils.handleError(ErrorHandling.IGNORE, context, emitter, metrics, error);
    ParserUtils.handleError(ErrorHandling.LOG, context, emitter, metrics, error);
    assertEquals(0, metrics.meter("error.abort").getCount());
    assertSame(error, assertThrows(MarkedError.class, () -> ParserUtils.handleError(ErrorHandling.FAIL, context, emitter, metrics, error)));
    assertEquals(1, metrics.meter("error.abort").getCount());
    ParserUtils.handleError(ErrorHandling.MARK, context, emitter, metrics, error);

    assertEquals(5, emitted.size());
    assertTrue(emitted.subList(0, 4).stream().allMatch(e -> e == error));
    PipelineDocument marked = (PipelineDocument) emitted.get(4);
    assertEquals("bad page", marked.getFirstFieldValue(ParserContext.ERROR_MESSAGE));
    assertEquals("MarkedError", marked.getFirstFieldValue(ParserContext.ERROR_CLASS));
    assertEquals(3, marked.getFirstFieldValue("page"));
    assertEquals("ann", marked.getFirstFieldValue("author"));
    assertEquals("/data/a.bin", marked.getFirstFieldValue("absolute_resource_name"));
    assertTrue(!marked.hasField("_internal"));
  }

  @Test
  public void setsIdAndTruncatesFields() {
    PipelineDocument doc = new PipelineDocument();
    doc.addField("url", "http://x/1");
    doc.addField("title", "abcdefgh");
    doc.addField("title", "abc");
    doc.addField("raw", new byte[]{1, 2, 3, 4, 5, 6});
    doc.addField("size", 123456789);
    ParserUtils.generateDocumentID(doc, "missing");
    assertNull(doc.getId());
    ParserUtils.generateDocumentID(doc, "url");
    assertEquals("http://x/1", doc.getId());

    ParserUtils.truncateDocumentFields(doc, -1);
    assertEquals("abcdefgh", doc.getFirstFieldValue("title"));
    ParserUtils.truncateDocumentFields(doc, 2);
    assertEquals("a...", doc.getFirstFieldValue("title"));
    assertEquals("abc", doc.getFields("title").get(1).getValue());
    assertArrayEquals(new byte[]{1, 2}, (byte[]) doc.getFirstFieldValue("raw"));
    assertEquals(123456789, doc.getFirstFieldValue("size"));
  }
}
