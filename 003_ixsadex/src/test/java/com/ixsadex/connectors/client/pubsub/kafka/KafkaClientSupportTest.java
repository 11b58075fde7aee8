package com.ixsadex.connectors.client.pubsub.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixsadex.cloud.messaging.kafka.KafkaComponent;
import com.ixsadex.connectors.plugin.RuntimeContext;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.ApiCall;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.FetcherStartReq;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.PluginCall;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.Reply;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.Request;
import com.ixsadex.test.KafkaTestBroker;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.junit.Test;

import reactor.core.Disposable;

public class KafkaClientSupportTest {

  static ApiCall request(String id) {
    return ApiCall.newBuilder().setId(id).setRequest(Request.newBuilder().setMethod("status")).build();
  }

  static ApiCall fetcherStart(String id) {
    return ApiCall.newBuilder().setId(id).setFetcherStartReq(FetcherStartReq.newBuilder().setConfigId("c1")).build();
  }

  @Test
  public void requestsBroadcastsAndRepliesGoThroughKafka() throws Exception {
    KafkaProperties config = new KafkaProperties();
    config.setBootstrapServers(KafkaTestBroker.bootstrapServers());
    config.setConnectorsNamespace("direct");
    KafkaClientSupport support = new KafkaClientSupport(new RuntimeContext("host1"), new KafkaComponent<>(config));
    support.start();
    BlockingQueue<ApiCall> requests = new LinkedBlockingQueue<>();
    BlockingQueue<ApiCall> broadcasts = new LinkedBlockingQueue<>();
    Disposable r = support.getRequests("web").subscribe(requests::add);
    Disposable b = support.getBroadcasts("web").subscribe(broadcasts::add);

    KafkaTestBroker.send("fusion.direct.requests.web", request("r1").toByteArray());
    KafkaTestBroker.send("fusion.direct.requests.web", fetcherStart("s0").toByteArray());
    KafkaTestBroker.send("fusion.direct.broadcasts.web", fetcherStart("s1").toByteArray());
    KafkaTestBroker.send("fusion.direct.broadcasts.web", request("r0").toByteArray());
    assertEquals("r1", requests.poll(20, TimeUnit.SECONDS).getId());
    assertEquals("s1", broadcasts.poll(20, TimeUnit.SECONDS).getId());
    assertNull(requests.poll(1, TimeUnit.SECONDS));
    assertNull(broadcasts.poll(0, TimeUnit.SECONDS));

    support.getReplySink().tryEmitNext(PluginCall.newBuilder().setId("r1").setReply(Reply.newBuilder().setOk(true)).build());
    List<ConsumerRecord<String, byte[]>> replies = KafkaTestBroker.read("fusion.direct.replies", 1);
    assertEquals("r1", PluginCall.parseFrom(replies.get(0).value()).getId());
    r.dispose();
    b.dispose();
    support.stop();
  }
}
