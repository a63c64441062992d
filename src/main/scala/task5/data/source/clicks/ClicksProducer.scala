/*
 * Reads click rows from the CSV path in the first argument using a fixed four-column schema, then
 * writes each row as one Kafka record in a single batch. The key is the session ID as a string, so
 * session 42 becomes "42", and the value is JSON of all four columns. The second and third
 * arguments name the brokers and the topic.
 */
package task5.data.source.clicks

import org.apache.spark.sql.functions.{col, struct, to_json}
import org.apache.spark.sql.types.{IntegerType, StringType, StructField, StructType, TimestampType}
import org.apache.spark.sql.SparkSession
import org.apache.spark.{SparkConf, SparkContext}

object ClicksProducer {

  def clickSchema: StructType = StructType(
    Array(
      StructField("sessionID", IntegerType, nullable = false),
      StructField("timestamp", TimestampType, nullable = false),
      StructField("itemID", IntegerType, nullable = false),
      StructField("category", StringType, nullable = false)
    )
  )

  def main(args: Array[String]): Unit = {
    val conf = new SparkConf()
      .setMaster("local[*]")
      .setAppName("test")
    // Built first, so getOrCreate below picks up this local context.
    val sc = new SparkContext(conf)

    val spark = SparkSession.builder
      .getOrCreate

    val df1 = spark.read
      .schema(clickSchema)
      .csv(args.head)

    df1.select(col("sessionID").as("key").cast(StringType),
      to_json(struct("sessionID", "timestamp","itemID", "category")).as("value"))
      .write
      .format("kafka")
      .option("checkpointLocation", "/tmp")
      .option("kafka.bootstrap.servers", args(1))
      .option("topic", args(2))
      .save()
  }
}
