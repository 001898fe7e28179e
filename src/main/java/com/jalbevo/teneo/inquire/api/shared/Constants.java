/*
 * Holds shared string and number constants: a UTC timestamp formatter, context paths, executor
 * names and a thread count, HZ_-prefixed names, Cassandra table names, file extensions, query
 * parameter names, index name suffixes, status strings, augmenter and annotation field names, and
 * two regexes that classify field names. The only behaviour is in the formatter and the compiled
 * patterns, which are built once when the class loads.
 */
package com.jalbevo.teneo.inquire.api.shared;

import java.util.Locale;
import java.util.regex.Pattern;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Constants {

  public final static String DATE_TIME_PATTERN_UTC = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  /**
   * Fixed to UTC and the US locale, so output does not depend on the server's default zone. It has
   * seconds precision, and the Z is a quoted literal.
   */
  public final static DateTimeFormatter DATE_TIME_FORMATTER_UTC = DateTimeFormat.forPattern(DATE_TIME_PATTERN_UTC).withLocale(Locale.US).withZoneUTC();

  public final static String TENEO_INQUIRE_APPLICATION_CONTEXT_PATH = "/teneo-inquire";
  public final static String TENEO_INQUIRE_REST_SUBCONTEXT = "/rest";

  public final static String LOCAL_EXECUTOR_SERVICE_NAME = "localExecutorService";
  /**
   * Thread count for the executor named just above.
   */
  public static final int LOCAL_EXECUTOR_SERVICE_THREADS = 8;

  public static final String SCHEDULED_EXECUTOR_SERVICE_NAME = "scheduledExecutorService";
  public static final String IMPORT_EXECUTOR_SERVICE_NAME = "importExecutorService";
  public static final String HZ_ES_CLIENT = "esClient";
  public static final String HZ_ES_HANDLER = "handler";
  public static final String HZ_ES_SESSION_IMPORTER = "sessionImporter";
  public static final String HZ_OBJECT_MAPPER = "objectMapper";
  public static final String HZ_CS_SESSION = "session";
  public static final String HZ_AUGMENTER_DAO = "augmenterDao";
  public static final String HZ_TM_PROVIDER = "tmProvider";
  public static final String HZ_CS_FILE_IMPORTER = "fileCassandraImporter";
  public static final String HZ_CS_SESSION_IMPORTER = "sessionCassandraImporter";

  /** Cassandra table names */
  public static final String CASSANDRA_PENDING_SESSIONS_TABLE = "pending_sessions";
  /**
   * Further Cassandra table names, alongside CASSANDRA_PENDING_SESSIONS_TABLE.
   */
  public static final String DATA_VERSION_TABLE = "data_version";
  public static final String FAILED_SESSIONS_TABLE = "failed_sessions";
  public static final String DIALOGS_TABLE = "dialogs";
  public static final String WEEK_COUNT_TABLE = "week_count";
  public static final String TRACKING_TABLE = "tracking";
  /**
   * Extensions include the leading dot, so they can be appended directly to a base file name.
   */
  public static final String TENEO_LOGS_EXTENSION = ".tle";
  public static final String GZIP_EXTENSION = ".gz";

  public static final String LICENSE_PATH_PROPERTY_NAME = "engine.licensePath";
  public static final String LICENSE_PROPERTIES_FILE = "license.properties";

  /** Solution record properties */
  public static final String SOLUTION_INTERNAL_KEY = "solutionInternalKey";

  /** Query params */
  public static final String VALIDATE_QUERY_FLAG = "validateQuery";
  public static final String ES_PAGE_SIZE = "esPageSize";
  public static final String SLOW_QUERY_TIME = "slowQueryTime";
  /**
   * Elasticsearch setting that caps the number of mapped fields per index; the value below is
   * paired with it.
   */
  public final static String SETTING_MAPPING_TOTAL_FIELDS_LIMIT = "index.mapping.total_fields.limit";
  public static final int MAPPING_TOTAL_FIELDS_LIMIT = 2500;

  /** Index type suffixes */
  public static final String SOLUTIONS_INDEX_SUFFIX = "-solutions";
  /**
   * Each suffix starts with a hyphen, so appending one to a name needs no separator.
   */
  public static final String CLIENT_DATA_INDEX_SUFFIX = "-client-data";
  public static final String ADORNERS_INDEX_SUFFIX = "-adorners";
  public static final String ACTIONS_INDEX_SUFFIX = "-actions";
  public static final String AGGREGATORS_INDEX_SUFFIX = "-aggregators";
  public static final String AGGREGATIONS_INDEX_SUFFIX = "-aggregations";
  public static final String DATA_VERSION_INDEX_SUFFIX = "-data-version";
  public static final String SHARED_QUERIES_INDEX_SUFFIX = "-shared-queries";
  public static final String PENDING_SESSIONS_INDEX_SUFFIX = "-pending-sessions";
  public static final String FAILED_SESSIONS_INDEX_SUFFIX = "-failed-sessions";

  /** Status fields for different elements */
  public static final String STATUS_WAITING = "waiting";
  public static final String STATUS_RUNNING = "running";
  public static final String STATUS_FAILURE = "failure";
  public static final String STATUS_FINISHED = "finished";
  public static final String STATUS_QUEUED = "queued";

  /** Augmenter record properties/values */
  public static final String AUGMENTER_TYPE = "type";
  /**
   * Lower-case forms of the AugmenterType constants.
   */
  public static final String AUGMENTER_TQL = "tql";
  public static final String AUGMENTER_GROOVY = "groovy";
  public static final String AUGMENTER_KEYS = "keys";
  public static final String AUGMENTER_REQUIRED_SELECTIONS = "requiredSelections";
  public static final String AUGMENTER_CONSTRAINTS = "constraints";
  public static final String AUGMENTER_DEPENDENCIES = "dependencies";
  public static final String AUGMENTER_BUCKET = "bucket";
  public static final String AUGMENTER_GROOVY_SCRIPT = "groovyScript";
  public static final String AUGMENTER_RESULTS = "results";
  public static final String AUGMENTER_COUNT = "count";

  /** Annotation record properties/values */
  public static final String ANNOTATION_FIELD = "annotation";
  public static final String ANNOTATION_NAME = "name";
  public static final String ANNOTATION_WORDINDICES = "word-indices";
  public static final String ANNOTATION_VARIABLES = "variables";
  public static final String ANNOTATION_ACTION = "action";
  public static final String ANNOTATION_SENTENCEINDEX="sentence-index";

  /**
   * Versioned shared map fields
   */
  public static final String PENDING_VERSION_FIELD = "version";
  public static final String PENDING_SERIALIZED_SESSION_FIELD = "serializedSession";
  public static final String DATA_VERSION_FIELD = "dataVersion";
  public static final String FAILED_SESSIONS_TIME_FIELD = "time";

  /** Regex patterns */
  public static final Pattern ANALYZED_FIELDS_PATTERN = Pattern.compile("(transactions\\.events\\.)?(userInputWords|answerTextWords)");
  /**
   * Matches "s.endTime", "s.beginTime", "t.time", "s.t12.time", and any name containing ".d:" or
   * ":d:", such as "x:d:y". The pattern is unanchored, so partial names match only if callers use
   * find rather than matches.
   */
  public static final Pattern DATE_FIELDS_PATTERN = Pattern.compile("s\\.endTime|s\\.beginTime|((s\\.)?t[0-9]*\\.time)|(.*[\\.:]d:.*)");

  /**
   * Parameter name with the same text as the "lds" JSON property of the action classes.
   */
  public static final String LDS_PARAMETER="lds";
}
