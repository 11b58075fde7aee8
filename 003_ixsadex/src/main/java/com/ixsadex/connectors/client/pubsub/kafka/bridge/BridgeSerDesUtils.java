package com.ixsadex.connectors.client.pubsub.kafka.bridge;

import com.google.protobuf.ByteString;
import com.ixsadex.connectors.client.pubsub.kafka.serdes.ApiCallDeserializer;
import com.ixsadex.fusion.proto.connectors.plugin.PluginProtos.ApiCall;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Carries Kafka client settings and records over the bridge.
 */
public class BridgeSerDesUtils {

  /**
   * Values are sent as text (a class as its name), as Kafka parses them either way.
   */
  public static ByteString serializeProperties(Properties props) {
    Properties text = new Properties();
    props.forEach((k, v) -> text.setProperty(k.toString(), v instanceof Class ? ((Class<?>) v).getName() : String.valueOf(v)));
    ByteString.Output out = ByteString.newOutput();
    try {
      text.store(out, null);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return out.toByteString();
  }

  public static Properties deSerializeProperties(ByteString data) {
    Properties props = new Properties();
    try {
      props.load(data.newInput());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return props;
  }

  public static ApiCall deSerializeWithKafkaApiDeserializer(String topic, ByteString data) {
    return new ApiCallDeserializer().deserialize(topic, data.toByteArray());
  }
}
