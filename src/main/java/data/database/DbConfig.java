/*
 * Holds the table and column name strings used to build SQL for the Courses and Items tables. They
 * are grouped by table in nested classes so that equal column names such as Modified, Flags and
 * Type stay separate per table. The classes only hold constants; nothing here creates or checks
 * tables.
 */
package data.database;

// ##########################################################################
/** Constats used to configure database. */
public class DbConfig
{
  //--------------------------------------------------------------------------
  /** Constants describing the structure of the Courses table. */
  public static class Courses
  {
    /**
     * Table name as written in SQL. Each constant below is an exact column spelling, so changing a
     * value changes the column named in every statement built from it.
     */
    public static final String TABLE_NAME = "Courses";

    /**
     * Id is the only identifier column defined for Courses; Items defines no Id constant, only
     * CourseId.
     */
    public static final String ID = "Id";
    public static final String VERSION = "Version";
    public static final String AUTHOR = "Author";
    public static final String TITLE = "Title";
    public static final String PATH = "Path";
    public static final String BOX_LINK = "BoxLink";
    public static final String SUBSCRIBED = "Subscribed";
    public static final String MODIFIED = "Modified";
    public static final String LAST_SYNCHRO = "LastSynchro";
    public static final String FLAGS = "Flags";
    public static final String PRODUCT_ID = "ProductId";
    public static final String LANG_TAUGHT = "LangTaught";
    public static final String LANG_SOURCE = "LangSource";
    public static final String LANG_TRANSLATIONS = "LangTranslations";
    public static final String LAST_SERVER_UPDATE = "LastServerUpdate";
    public static final String RIGHTS_OWNER = "RightsOwner";
    public static final String TRANSLATORS = "Translators";
    public static final String ITEMS_PER_DAY = "ItemsPerDay";
    public static final String REPETITIONS_PER_DAY = "RepetitionsPerDay";
    public static final String REPETITIONS_LIMIT = "RepetitionsLimit";
    public static final String LAST_FREE_DAYS_UPDATE = "LastFreeDaysUpdate";
    public static final String EXERCISE_PAGES = "ExercisePages";
    public static final String INACTIVE_PAGES = "InactivePages";
    public static final String LAST_PAGE_NUM = "LastPageNum";
    public static final String TOTAL_PAGES = "TotalPages";
    public static final String CREATED = "Created";
    public static final String OPT_REC = "OptRec";
    /**
     * Three font size columns: a general one and separate ones for question and answer.
     */
    public static final String FONT_SIZE = "FontSize";
    public static final String FONT_SIZE_QUESTION = "FontSizeQuestion";
    public static final String FONT_SIZE_ANSWER = "FontSizeAnswer";
    public static final String GUID = "Guid";
    public static final String TYPE = "Type";
    public static final String MENU_ORDER = "MenuOrder";
    public static final String TODAY = "Today";
    public static final String TODAY_DONE = "TodayDone";
    public static final String DEF_ITEMS_PER_DAY = "DefItemsPerDay";
    public static final String REQUESTED_FI = "RequestedFI";
    public static final String PAGES_DONE = "PagesDone";
    public static final String DEF_TEMPLATE_ID = "DefTemplateId";
  }

  //--------------------------------------------------------------------------
  /** Constants describing the structure of the Items table. */
  public static class Items
  {
    /**
     * Items reuses several Courses column names with the same spelling, so code that joins both
     * tables must qualify them by table.
     */
    public static final String TABLE_NAME = "Items";

    public static final String COURSE_ID = "CourseId";
    public static final String NAME = "Name";
    public static final String PREV_NUM = "PrevNum";
    public static final String PARENT_NUM = "ParentNum";
    public static final String STATUS = "Status";
    public static final String TYPE = "Type";
    public static final String FREQUENCY = "Frequency";
    public static final String DISABLED = "Disabled";
    public static final String A_FACTOR = "AFactor";
    public static final String U_FACTOR = "UFactor";
    public static final String LESSON_TITLE = "LessonTitle";
    public static final String QUESTION = "Question";
    public static final String ANSWER = "Answer";
    public static final String QUESTION_AUDIO = "QuestionAudio";
    public static final String ANSWER_AUDIO = "AnswerAudio";
    public static final String KEYWORDS = "Keywords";
    /**
     * Graphics come in three numbered slots, each with an id, a group id and a shuffle column
     * further down; code addressing slot n must use the matching set of three.
     */
    public static final String GFX1_ID = "Gfx1Id";
    public static final String GFX2_ID = "Gfx2Id";
    public static final String GFX3_ID = "Gfx3Id";
    public static final String GFX1_GROUP_ID = "Gfx1GroupId";
    public static final String GFX2_GROUP_ID = "Gfx2GroupId";
    public static final String GFX3_GROUP_ID = "Gfx3GroupId";
    public static final String MODIFIED = "Modified";
    public static final String GRADES = "Grades";
    /**
     * The repetition columns sit together here: last and next repetition, count, first grade and
     * normalized grade, with lapses and the repetition category just below.
     */
    public static final String LAST_REPETITION = "LastRepetition";
    public static final String NEXT_REPETITION = "NextRepetition";
    public static final String REPETITIONS = "Repetitions";
    public static final String FIRST_GRADE = "FirstGrade";
    public static final String NORMALIZED_GRADE = "NormalizedGrade";
    public static final String FLAGS = "Flags";
    public static final String LAPSES = "Lapses";
    public static final String REPETITIONS_CATEGORY = "RepetitionsCategory";
    /**
     * NewInterval has a companion OrigNewInterval at the end of the class.
     */
    public static final String NEW_INTERVAL = "NewInterval";
    public static final String COMMAND = "Command";
    public static final String TEMPLATE_ID = "TemplateId";
    public static final String PART_OF_SPEECH = "PartOfSpeech";
    public static final String CHAPTER_TITLE = "ChapterTitle";
    public static final String PAGE_NUM = "PageNum";
    public static final String ESTIMATED_FI = "EstimatedFI";
    public static final String USED_INTERVAL = "UsedInterval";
    public static final String EXAM_POINTS = "ExamPoints";
    public static final String EXPECTED_FI = "ExpectedFI";
    public static final String QUEUE_ORDER = "QueueOrder";
    public static final String GFX1_SHUFFLE = "Gfx1Shuffle";
    public static final String GFX2_SHUFFLE = "Gfx2Shuffle";
    public static final String GFX3_SHUFFLE = "Gfx3Shuffle";
    public static final String ORIG_NEW_INTERVAL = "OrigNewInterval";
  }
}
