package com.ixsadex.connectors.client.pubsub.kafka.bridge.config;

public interface BridgePerformanceParameters {
  // Buffer must be a size that does not put stress on the heap.
  int SEND_BUFFER_DEFAULT_SIZE = 1000;
  // these parameters are used for the producer-side Kafka ack manager
  long PRODUCER_ACK_MAX_ACK_PERIOD_MILLIS = 10 * 1000;
  int PRODUCER_ACK_ITEMS_FREQUENCY = 200;

  // these parameters are used for the consumer-side Kafka ack manager
  long CONSUMER_ACK_MAX_ACK_PERIOD_MILLIS = 10 * 1000;
  int CONSUMER_ACK_ITEMS_FREQUENCY = 200;

  // Number of ms to wait after a failed attempt to put a gRPC message on the stream.
  long GRPC_RETRY_DELAY_DEFAULT = 5 * 1000;
  // Number of ms within which a gRPC failure counts as a quick failure
  long QUICK_GRPC_FAIL_THRESHOLD_DEFAULT = 7 * 1000;
  int MAX_GRPC_RETRIES_DEFAULT = 6;
  // system property name used by the recovery manager to never treat a failure as a quick failure
  String RECOVERY_MGR_NEVER_QUICK_FAILURE_PROP = "com.ixsadex.connectors.client.pubsub.kafka.bridge.recoverable.neverquickfailure";

  // the key into the header of a Kafka producer ProducerRecord<> in order to provide a temporary de-duping window
  String PRODUCER_UNIQUE_ID_HEADER_KEY = "unique.id.header.key";
  int PRODUCER_DUP_VERIFICATION_WINDOW = 1000;  // number of items to verify duplicates are not sent on Producer
  int TEST_NUM_STREAM_ITEMS_DEFAULT = 1000;
  long TEST_DELAY_BETWEEN_STREAM_ITEMS_DEFAULT = 20; // delay ms
  long TEST_WAIT_FOR_RESPONSES_TIMEOUT_DEFAULT = 30 * 1000;
  long REMOTE_CONSUMER_CREATE_TIMEOUT_DEFAULT = 60*1000; // Number of milliseconds to wait before failing creation of a remote consumer

}
