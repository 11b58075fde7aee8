package org.apache.solr.export;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.ReaderUtil;
import org.apache.lucene.util.OpenBitSet;
import org.apache.solr.handler.component.ResponseBuilder;
import org.apache.solr.handler.component.SearchComponent;
import org.apache.solr.search.DocIterator;

/**
 * Puts the documents the query found into the request context as "export": one OpenBitSet per
 * leaf, indexed by leaf ord, holding leaf-relative doc ids. BinaryExportWriter writes them out.
 */
public class ExportSetComponent extends SearchComponent {

  @Override
  public void prepare(ResponseBuilder rb) throws IOException {
    rb.setNeedDocSet(true);
  }

  @Override
  public void process(ResponseBuilder rb) throws IOException {
    List<AtomicReaderContext> leaves = rb.req.getSearcher().getTopReaderContext().leaves();
    OpenBitSet[] sets = new OpenBitSet[leaves.size()];
    for (AtomicReaderContext leaf : leaves) {
      sets[leaf.ord] = new OpenBitSet(leaf.reader().maxDoc());
    }
    DocIterator it = rb.getResults().docSet.iterator();
    while (it.hasNext()) {
      int docId = it.nextDoc();
      AtomicReaderContext leaf = leaves.get(ReaderUtil.subIndex(docId, leaves));
      sets[leaf.ord].fastSet(docId - leaf.docBase);
    }
    rb.req.getContext().put("export", sets);
  }

  @Override
  public String getDescription() {
    return "Export sets for the xbin writer";
  }

  @Override
  public String getSource() {
    return null;
  }
}
