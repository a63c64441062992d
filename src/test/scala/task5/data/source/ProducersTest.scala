/*
 * Tests that the buys and clicks producers turn CSV rows into session-keyed JSON messages on a
 * Kafka topic. Each test writes its rows to a temp file and runs the producer's main with three
 * arguments: the file path, the embedded broker's address and the topic name. The test then reads
 * the topic back.
 */
package task5.data.source

import java.nio.file.Files
import java.util.TimeZone

import io.github.embeddedkafka.EmbeddedKafka._
import io.github.embeddedkafka.Codecs.stringDeserializer
import io.github.embeddedkafka.EmbeddedKafkaConfig
import org.apache.spark.SparkContext
import org.junit.Assert.assertEquals
import org.junit.Test
import task5.data.source.buys.BuysProducer
import task5.data.source.clicks.ClicksProducer

class ProducersTest {

  // Runs a producer on the CSV rows against an in-process broker and reads its topic back as (key, value).
  def produce(main: Array[String] => Unit, rows: String): List[(String, String)] = {
    // Pins the JVM time zone to UTC so any time-zone-dependent formatting matches the Z-suffixed
    // expected timestamps.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    // Port 0 lets the broker and ZooKeeper pick free ports; the chosen port ends up in the
    // implicit config used below.
    withRunningKafkaOnFoundPort(EmbeddedKafkaConfig(kafkaPort = 0, zooKeeperPort = 0)) { implicit config =>
      val csv = Files.createTempFile("rows", ".csv")
      Files.write(csv, rows.getBytes)
      // The finally stops the SparkContext even if main throws, so later tests do not reuse it.
      try main(Array(csv.toString, s"localhost:${config.kafkaPort}", "events"))
      finally SparkContext.getOrCreate().stop()
      // Reads exactly two messages, one per CSV row, and sorts the tuples by key so "1" precedes
      // "2" whatever the send order.
      consumeNumberKeyedMessagesFrom[String, String]("events", 2).sorted
    }
  }

  @Test def buysAreSentKeyedBySession(): Unit = assertEquals(List(
    "1" -> """{"sessionID":1,"timestamp":"2014-04-06T18:44:58.314Z","itemID":214537888,"price":12462,"quantity":1}""",
    "2" -> """{"sessionID":2,"timestamp":"2014-04-07T10:01:00.000Z","itemID":214821275,"price":1046,"quantity":2}"""),
    produce(BuysProducer.main,
      "1,2014-04-06T18:44:58.314Z,214537888,12462,1\n2,2014-04-07T10:01:00.000Z,214821275,1046,2\n"))

  @Test def clicksAreSentKeyedBySession(): Unit = assertEquals(List(
    "1" -> """{"sessionID":1,"timestamp":"2014-04-07T10:51:09.277Z","itemID":214536502,"category":"0"}""",
    "2" -> """{"sessionID":2,"timestamp":"2014-04-07T13:56:37.614Z","itemID":214662742,"category":"S"}"""),
    produce(ClicksProducer.main,
      "1,2014-04-07T10:51:09.277Z,214536502,0\n2,2014-04-07T13:56:37.614Z,214662742,S\n"))
}
