/*
 * Reads purchase rows from the CSV path in the first argument using a fixed five-column schema,
 * then writes each row as one Kafka record in a single batch. The key is the session ID as a
 * string, and the value is JSON of all five columns. The second and third arguments name the
 * brokers and the topic.
 */
package task5.data.source.buys

import org.apache.spark.sql.functions.{col, struct, to_json}
import org.apache.spark.sql.types._
import org.apache.spark.sql.SparkSession
import org.apache.spark.{SparkConf, SparkContext}

object BuysProducer {

  def buySchema: StructType = StructType(
    Array(
      StructField("sessionID", IntegerType, nullable = false),
      StructField("timestamp", TimestampType, nullable = false),
      StructField("itemID", IntegerType, nullable = false),
      StructField("price", IntegerType, nullable = false),
      StructField("quantity", IntegerType, nullable = false)
    )
  )

  def main(args: Array[String]): Unit = {
    val conf = new SparkConf()
      .setMaster("local[*]")
      .setAppName("test")
    // Built before the session, so getOrCreate reuses this context and its local master.
    val sc = new SparkContext(conf)

    val spark = SparkSession.builder
      .getOrCreate

    val df1 = spark.read
      .schema(buySchema)
      .csv(args.head)

    df1.select(col("sessionID").as("key").cast(StringType),
      to_json(struct("sessionID", "timestamp","itemID", "price", "quantity")).as("value"))
      .write
      .format("kafka")
      .option("checkpointLocation", "/tmp")
      .option("kafka.bootstrap.servers", args(1))
      .option("topic", args(2))
      .save()
  }
}
