#!/usr/bin/env bash
# Loads the demo data of the example programs into a database that .ci/postgres made (schema and
# the program users in place), with the program's own importers:
#   bash src/main/resources/demo/load.sh <database>
# Vendor files (vendor/, see vendor/MADE.txt): master, asset data and the risk model US2TeltavoMH
# per day; its meta data, the benchmark family SAMPLE and the GICS classification are the same every
# day, so one file of each is copied under each day's name. Then the portfolio
# "Portfolio Example" (shares per day, portfolio.csv) with its reference values.
# Uses $CP, the class path of the README ("Starting a program"); builds it when unset.
set -euo pipefail
db=${1:?usage: load.sh <database>}
demo=$(cd "$(dirname "$0")" && pwd)
if [ -z "${CP:-}" ]; then
  repo=$(cd "$demo/../../../.." && pwd)
  (cd "$repo" && mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt)
  CP=$repo/target/classes:$(cat "$repo/target/cp.txt")
fi
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT

days="20090529 20090601 20090602 20090603 20090630"
cp "$demo"/vendor/Db{Master,Asset,Model}-*.jar "$work"/
for day in $days; do
  for file in DbMeta DbIndex-SAMPLE DbClassification-GICS; do
    cp "$demo/vendor/$file.jar" "$work/$file-$day.jar"
  done
done

# the importers read log4j.properties from the working directory; errors only (the files left out on
# purpose, such as corporate actions, would be warned about), and no notes of the injector library
cd "$work"
echo '.level=SEVERE' > logging.properties
printf 'log4j.rootLogger=ERROR, out\nlog4j.appender.out=org.apache.log4j.ConsoleAppender\nlog4j.appender.out.layout=org.apache.log4j.PatternLayout\nlog4j.appender.out.layout.ConversionPattern=%%-5p %%c{1} - %%m%%n\n' > log4j.properties
settings() {
  printf 'dbUrl=jdbc:postgresql://localhost:5432/%s\ndbUser=teltavo\ndbPass=teltavo\ndbDriver=org.postgresql.Driver\n' "$db"
  printf '%s\n' "$@"
}
run() {
  java -Djava.util.logging.config.file=logging.properties -Dderby.stream.error.file=derby.log -cp "$CP" "$@"
}

# identifiers only on 2007-01-03 (no asset data that day)
settings "datesToProcess=2007-01-03,$(echo $days | sed -E 's/([0-9]{4})([0-9]{2})([0-9]{2})/\1-\2-\3/g; s/ /,/g')" \
  riskModelNames=US2TeltavoMH "masterDataPath=$work" "riskModelDataPath=$work" \
  benchmarkFamilyNames=SAMPLE "benchmarkDataPath=$work" classificationNames=GICS "classificationDataPath=$work" \
  > vendor.properties
run com.teltavo.datapump.cli.TeltavoDataCommandLineImporter vendor.properties

mkdir reports
settings fileType=FACTSET "filePath=$demo/portfolio.csv" "dataName=Portfolio Example" \
  "dataDescription=Demo portfolio of the example programs" unitType=Shares baseCurrencyCode=USD \
  "referenceValueFilePath=$demo/referencevalues.csv" referenceValueCurrencyCode=USD referenceValueType=NET_VALUE \
  "reportPath=$work/reports" > portfolio.properties
run com.teltavo.datapump.cli.PortfolioCommandLineImporter portfolio.properties
