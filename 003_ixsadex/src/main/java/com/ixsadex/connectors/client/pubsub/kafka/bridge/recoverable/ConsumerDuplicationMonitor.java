package com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable;

import com.ixsadex.fusion.proto.connectors.service.kafkabridge.KafkaBridgeProtos.OffsetInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A re-created remote consumer resumes from the last acknowledged offset, so records up to the
 * highest offset already received per partition come again and are duplicates.
 */
public class ConsumerDuplicationMonitor {
  private final Map<Integer, Long> highest = new ConcurrentHashMap<>();

  public boolean isNotDuplicate(OffsetInfo offset) {
    Long seen = highest.get(offset.getPartition());
    if (seen != null && offset.getOffset() <= seen) {
      return false;
    }
    highest.put(offset.getPartition(), offset.getOffset());
    return true;
  }
}
