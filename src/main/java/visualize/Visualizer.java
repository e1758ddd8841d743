/*
 * Turns one page of a course into a complete XHTML document and loads it into an Android WebView.
 * A single shared instance keeps the open course archive, its templates and images, and a set of
 * reused text buffers. The calls run in order: getInstance, then setCourse, then render. On each
 * render, the page's item is parsed into components and the template that fits the screen lays out
 * the command, question, answer and graphic areas. Components add their own styles, scripts and
 * answers back through the host callbacks, and the answers are later scored by retriveAnswersEx.
 */
package visualize;

import activity.properties.CoursePropertiesActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import data.MyApp;
import data.StringBuilderEx;
import data.Txt;
import data.course.Course;
import data.course.images.ImageCollection;
import data.course.images.ImageFile;
import data.course.items.ItemBody;
import data.course.items.ItemImage;
import data.course.items.ItemType;
import data.io.storage.Storage2;
import data.template.TemplateCollection;
import data.template.TemplateFamily;
import data.template.TemplateMember;
import data.template.TemplateStyles;
import data.template.areas.AreaType;
import data.template.areas.TemplateArea;
import data.template.areas.TemplateAreaObject;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import learn.course.MemoCourse;

import org.xmlpull.v1.XmlPullParserException;

import pl.elnefen.R;

import visualize.components.SfxComponent;
import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;
import visualize.components.framework.ComponentFactory;
import visualize.components.framework.ComponentParser;
import visualize.helpers.Resolution;
import visualize.interfaces.IComponentHost;
import visualize.interfaces.ITemplateHost;

public class Visualizer extends ComponentParser implements IComponentHost, ITemplateHost {
    /**
     * renderItem writes this doctype line into every page it builds.
     */
    public final static String XML_DOCTYPE_HTML = "<!DOCTYPE html>";
    public final static String XML_DOCTYPE_NBSP =
            "<!DOCTYPE xsl:stylesheet [<!ENTITY nbsp \"&#160;\">]>";

    /**
     * This one client is set on the WebView before each load; when a page finishes, it posts a
     * task that makes the view visible on the view's own thread.
     */
    private WebViewClient webViewClient;
    /**
     * getInstance creates this shared instance once; the static closeCourse also works on it.
     */
    private static Visualizer instance;

    private Storage2 _storage;
    private Course _course;
    private TemplateCollection _templates;
    private ImageCollection _images;
    /**
     * Set in setCourse to true when the course has a full store course id greater than zero, and
     * returned by isBuyable.
     */
    private boolean _isBuyable;

    /**
     * These are defaults until initialize copies the real display size; together with the height
     * they choose the fitting template member and the scale.
     */
    private int _maxWidth = 240;
    private int _maxHeight = 320;
    private float _density;
    private IComponentHost.MODE _mode = MODE.QUESTION;
    /**
     * When true, renderItem keeps the current sound selection instead of resetting it to -1.
     */
    private boolean rerendering = false;

    private TemplateMember _tmpl = null;
    /**
     * renderItem resets this to null, and focusElementId then keeps only the first id asked for;
     * globalLoad focuses that element.
     */
    private String _focusElementId;

    // Compute once per page
    private final ItemBody _itemBody;
    /**
     * These buffers are reused across steps. text is cleared at the start of renderStyle and
     * renderScript, so the primary area content built in text must be written out before those
     * run.
     */
    private final StringBuilderEx res = new StringBuilderEx();
    private final StringBuilderEx text = new StringBuilderEx();
    private final StringBuilderEx frag = new StringBuilderEx();
    private final StringBuilderEx headStyle = new StringBuilderEx();
    private final StringBuilderEx headScript = new StringBuilderEx();
    private final StringBuilderEx scriptOnLoad = new StringBuilderEx();
    private final StringBuilderEx scriptOnTouchMove = new StringBuilderEx();
    private final StringBuilderEx scriptOnTouchEnd = new StringBuilderEx();
    private final StringBuilderEx footerHtml = new StringBuilderEx();

    private List<String> compStyles;
    /**
     * Maps a component element id to its answer. It is filled during parsing and by setAnswer, and
     * cleared on a page change or a new question render, so answers only carry over into later
     * modes of the same page.
     */
    private final HashMap<String, ComponentAnswer> answerList = new HashMap<String, ComponentAnswer>();
    private String question, questionMedia, answer, answerMedia;
    private int _areaWidth;
    /**
     * prepareQuestionContent sets this to QUESTION and prepareAnswerContent sets it to ANSWER;
     * after that, renderDivArea sets it to each area it renders. renderedArea() exposes it.
     */
    protected AreaType _renderedArea;

    /**
     * Id of the sound component marked active. A negative value means nothing is chosen yet, and
     * renderScript then picks one.
     */
    private int _selectedSfxCompId;
    private OnSfxPlayListener listener;

    private Activity act;


    /**
     * The constructor is private, so the only way to create an instance is getInstance. It opens a
     * fresh storage and makes an empty course and item body.
     */
    private Visualizer() throws XmlPullParserException, IOException {
        _storage = new Storage2();
        _course = new Course();
        _itemBody = new ItemBody(0);

        webViewClient = new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                view.post(new Runnable() {
                    public void run() {
                        view.setVisibility(WebView.VISIBLE);
                    }
                });
            }
        };
    }

    public void focusElementId(String elementId) {
        if (_focusElementId == null) {
            _focusElementId = elementId;
        }
    }
    public TemplateCollection templates() {
        return _templates;
    }
    public TemplateMember tmpl() {
        return _tmpl;
    }
    public ImageCollection images() {
        return _images;
    }
    public IComponentHost.MODE mode() {
        return _mode;
    }
    public boolean isExamEvalPenality() {
        return false;
    }
    public Resolution resolution() {
        return templates().family.selected;
    }
    /**
     * The template member is re-chosen here only when templates are loaded; if they are not,
     * renderItem chooses it on first render.
     */
    private void setMetrics(DisplayMetrics metrics) {
        _maxWidth = metrics.widthPixels;
        _maxHeight = metrics.heightPixels;
        _density = metrics.density;

        if (templates() != null && templates().family != null) {
            _tmpl = templates().family.selectFit(_maxWidth, _maxHeight);
        }
    }
    public int width() {
        return _maxWidth;
    }
    public int height() {
        return _maxHeight;
    }
    /**
     * Gives screen width over template width; for example, a 480 px screen and a 240 px template
     * give 2.0. renderStyle multiplies the template size by this value, and a template member must
     * already be selected.
     */
    public float scale() {
        return (float) _maxWidth / (float) _tmpl.width;
    }
    public float density() {
        return _density;
    }
    public int areaWidth() {
        return _areaWidth;
    }
    public AreaType renderedArea() {
        return _renderedArea;
    }
    public boolean isRerendering() {
        return rerendering;
    }
    public int selectedSfxCompId() {
        return _selectedSfxCompId;
    }
    public void selectedSfxCompId(int sfxCompId) {
        _selectedSfxCompId = sfxCompId;
    }
    public void sfxPlayListener(OnSfxPlayListener listener) {
        this.listener = listener;
    }
    public OnSfxPlayListener sfxPlayListener() {
        return this.listener;
    }


    /**
     * Creates the instance once, but every call runs initialize again with the given activity, so
     * the dialog host and screen metrics follow the latest caller.
     */
    public static Visualizer getInstance(Activity act) throws XmlPullParserException, IOException {
        if (instance == null)
            instance = new Visualizer();

        instance.initialize(act);
        return instance;
    }
    public void initialize(Activity act) {
        this.act = act;
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        setMetrics(metrics);
    }
    /**
     * Reloads only when the guid differs from the loaded course's guid. It opens the archive,
     * loads the course, templates and images, then clears the cached page, the answers and the
     * player. If this fails with an IO error, a dialog's OK closes the course, deletes its files,
     * opens its properties screen with the guid and finishes the current activity.
     */
    public void setCourse(MemoCourse mc) {
        try {
            if (!mc.guid().equals(_course.guid)) {
                _storage.openArchive(Storage2.getSmpakFilePath(mc.guid()));
                _course.load(mc.id());
                _templates = new TemplateCollection(_storage, mc.guid());
                _images = new ImageCollection(_storage);
                _isBuyable = mc.fullStoreCourseId() > 0;
                _itemBody.clear();
                answerList.clear();
                MyApp.player().reset();
            }
        } catch (IOException ex) {
            String info = String.format(act.getString(R.string.properties_error_file_corrupt));
            final MemoCourse memoCourse = mc;

            Txt.MessageRequest_OK(act, info, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Visualizer.closeCourse();
                    Storage2.deleteCourse(memoCourse.guid());

                    Intent intent = new Intent(act, CoursePropertiesActivity.class);
                    intent.putExtra("GUID", memoCourse.guid());
                    act.startActivity(intent);
                    act.finish();
                }
            });

            Txt.logException(ex);
        }
    }
    /**
     * Closes the shared instance's archive and drops the course data, templates, images and cached
     * item. Nothing happens if no instance exists.
     */
    public static void closeCourse() {
        if (instance != null) {
            if (instance._storage != null)
                instance._storage.closeArchive();

            instance._course = new Course();
            instance._templates = null;
            instance._images = null;
            instance._itemBody.clear();
        }
    }
    /**
     * Finds the component by id among those used in the last render, converts the raw answer with
     * retrieveAnswer and stores it under the element id. Unknown ids are ignored.
     */
    public void setAnswer(String compId, String answer) {
        AnyComponent comp = usedComponents().find(compId);

        if (comp != null)
            answerList.put(comp.elementId, comp.retrieveAnswer(answer));
    }
    public void clearAnswers() {
        answerList.clear();
    }
    public void clearCache() {
        _itemBody.clear();
    }

    public void playCurrentSfx(Activity act) {
        AnyComponent comp = usedComponents().find(_selectedSfxCompId);
        if (comp != null) {
            comp.play(act);
        }
    }
    /**
     * Stops playback and moves the selection to the next sound component. If one exists, the page
     * marks it through the JavaScript setActiveSfx and it plays. The selected id is updated even
     * when no component is found.
     */
    public void playNextSfx(Activity act, WebView web) {
        MyApp.player().stop();
        _selectedSfxCompId = usedComponents().getNextSfx(_selectedSfxCompId);
        final AnyComponent comp = usedComponents().find(_selectedSfxCompId);

        if (comp != null) {
            web.loadUrl(String.format("javascript:setActiveSfx('%s')", comp.elementId));
            comp.play(act);
        }
    }
    /**
     * This mirrors playNextSfx but moves to the previous sound component.
     */
    public void playPrevSfx(Activity act, WebView web) {
        MyApp.player().stop();
        _selectedSfxCompId = usedComponents().getPrevSfx(_selectedSfxCompId);
        final AnyComponent comp = usedComponents().find(_selectedSfxCompId);

        if (comp != null) {
            web.loadUrl(String.format("javascript:setActiveSfx('%s')", comp.elementId));
            comp.play(act);
        }
    }

    /**
     * Synchronized because all renders share the same buffers. A new page number reloads the item,
     * stops the player, tells the listener with a null player and clears the answers. On the same
     * page only QUESTION mode clears the answers. The HTML is built on the calling thread and
     * loaded on the WebView's thread; a closed archive shows a blank page.
     */
    public synchronized void render(int pageNum, IComponentHost.MODE mode, boolean rerender, final WebView web) {
        try {
            if (pageNum != _itemBody.pageNum) {
                _itemBody.load(_course.id(), pageNum);
                MyApp.player().stop();
                if (listener != null)
                    listener.onCompletion(null);
                answerList.clear();
            } else {
                if (mode == IComponentHost.MODE.QUESTION)
                    answerList.clear();
            }

            _mode = mode;
            rerendering = rerender;

            if (!_storage.isOpened()) {
                web.post(new Runnable() {
                    @Override
                    public void run() {
                        web.loadUrl("about:blank");
                    }
                });
            } else {
                final String body = renderItem();
                // The temp directory is the base URL, so file references in the page resolve
                // against it.
                final String basePath = String.format("file:///%s", MyApp.tempDir());

                web.post(new Runnable() {
                    public void run() {
                        web.setWebViewClient(webViewClient);
                        web.loadDataWithBaseURL(basePath, body, "text/html", "UTF8", null);
                    }
                });
            }
        } catch (IOException ex) {
            Txt.logException(ex);
        }
    }
    /**
     * Chooses the template again when none is set or its family id differs from the item's
     * templateId. Components are rendered first because they add to headStyle and the script
     * buffers, and the head is built from those buffers afterwards. The markup uses backticks for
     * quotes, which are turned into double quotes at the end.
     */
    private String renderItem() throws IOException {
        // check for Template in TemplateCollection
        if (_tmpl == null || templates().family == null || templates().family.id != _itemBody.templateId || _tmpl.family.id != _itemBody.templateId) {
            templates().selectFamily(_itemBody.templateId);
            _tmpl = templates().family.selectFit(_maxWidth, _maxHeight);
        }

        res.setLength(0);
        headStyle.setLength(0);
        headScript.setLength(0);
        scriptOnLoad.setLength(0);
        scriptOnTouchMove.setLength(0);
        scriptOnTouchEnd.setLength(0);
        footerHtml.setLength(0);
        _focusElementId = null;
        if (!rerendering)
            _selectedSfxCompId = -1;

        // Resets component creation and the used-component list, so lookups by setAnswer and sound
        // playback only see this page's components.
        ComponentFactory.reset();
        usedComponents().clear();

        // Computed before any component renders, so components can read it through areaWidth().
        _areaWidth = _tmpl.internalWidth(this);
        res.append("<div id=`template` class=`template`>\n");
        res.append("<div class=`mask_bottom`></div>\n");
        prepareQuestionContent();
        prepareAnswerContent();

        // With separate areas, the command gets its own area and its <br/> tags are removed. With
        // a unified area, the command is placed at the top of the primary area, aligned and styled
        // by the command area's font.
        if (!_tmpl.unifiedArea) {
            String str = fixEscape(renderComponents(_itemBody.command)).replaceAll("<br\\s*/>", "");
            renderDivArea(_tmpl.areaCommand(), str);
        }

        // From here, text collects the primary area content in order: the unified command, then
        // the question, then an optional answer.
        text.setLength(0);
        if (_tmpl.unifiedArea) {
            String str = fixEscape(renderComponents(_itemBody.command));

            if (!Txt.isEmpty(str)) {
                TemplateArea area = _tmpl.areaCommand();

                text.append("<div style=`margin-bottom: 1em; ");

                if (area != null) {
                    if (area.font != null) {
                        text.appendFormat("text-align: %s;", area.font.getAlign());
                        area.font.renderStyle(text, this, area.type());
                    }
                }
                text.append("`>");
                text.append(str);
                text.append("</div>");
            }
        }

        // Question
        renderDivQuestion();

        // Answer
        boolean showAnswer = true;
        // The answer is hidden in QUESTION mode, for item types without an answer, and in ANSWER
        // mode when the answer is only whitespace; for example, "  " trims to length 0.
        if (_mode == MODE.QUESTION) showAnswer = false;
        if (!ItemType.hasAnswer(_itemBody.type)) showAnswer = false;
        if (_mode == MODE.ANSWER && answer.trim().length() == 0) showAnswer = false;
        if (showAnswer) {
            text.append("<p></p>\n");
            renderDivAnswer();
        }
        // The primary area must be written here, before renderStyle reuses text.
        renderDivArea(_tmpl.areaPrimary(), text.toString());

        // Elbow
        res.append("<div class=`bottom_elbow`>.</div>");

        // Gfx
        renderGfx(tmpl().areaGfx1(), tmpl().family);
        renderGfx(tmpl().areaGfx2(), tmpl().family);
        renderGfx(tmpl().areaGfx3(), tmpl().family);

        res.append("</div>\n");

        // frag first collects the styles: the inline style block, the learn.css link from a temp
        // copy of the archive file, and the family's stylesheet links.
        frag.setLength(0);
        frag.append(renderStyle());
        frag.appendFormat("\n<link rel=`stylesheet` type=`text/css` href=`%s`/>\n", _storage.getAsTempFile("assets/css/learn.css"));
        TemplateStyles styles = _tmpl.family.getStyles();
        frag.append(styles.renderLink()).append("\n");
        String allStyles = frag.toString();

        frag.setLength(0);
        frag.append("<?xml version=`1.0` encoding=`utf-8`?>\n");
        frag.append(XML_DOCTYPE_HTML).appendLine();
        frag.append("<html xmlns=`http://www.w3.org/1999/xhtml` xml:lang=`en`>\n");
        frag.append("<head>\n");
        frag.append("<title>ElneFen</title>\n");
        frag.append("<meta name=`viewport` content=`target-densitydpi=device-dpi,user-scalable=no` />");
        frag.append(allStyles).append("\n");
        frag.append(renderScript());
        frag.append("</head>\n");
        frag.append("<body onload=`globalLoad();`");
        frag.append(" ontouchmove=`globalTouchMove();`");
        frag.append(" ontouchend=`globalTouchEnd();`");
        frag.append(">\n");
        frag.append(res).append("\n");

        frag.append(footerHtml).append("\n");
        frag.append("</body>\n");
        frag.append("</html>\n");

        // Every backtick becomes a double quote, including any backtick that appears in course
        // text.
        return frag.toString().replace('`', '"');
    }
    /**
     * When the image collection returns null, the content is empty, so renderDivArea writes
     * nothing but still records the area type.
     */
    private void renderGfx(TemplateAreaObject area, TemplateFamily fam) throws IOException {
        if (area != null) {
            ItemImage img = _itemBody.getGfx(area.type());

            if (img == null) {
                img = fam.gfx(area.type());
            }

            ImageFile imf = _images.fromItemImage(img, area.type(), _itemBody.pageNum);
            renderDivArea(area, imf != null ? imf.render(_tmpl.family.selected, area, this) : "");
        }
    }
    /**
     * With question audio, a sound component for 'q' is added; it autoplays only in QUESTION mode,
     * and its markup goes before the question text.
     */
    private void prepareQuestionContent() {
        question = "";
        questionMedia = null;
        frag.setLength(0);
        Log.d("test", frag.toString());
        _renderedArea = AreaType.QUESTION;

        if (_itemBody.questionAudio) {
            boolean play = false;

            if (_mode == IComponentHost.MODE.QUESTION) play = true;

            SfxComponent compSfx = new SfxComponent();
            questionMedia = compSfx.render(this, 'q', play);
            usedComponents().add(compSfx);
        }

        question = fixEscape(renderComponents(_itemBody.question));

        if (questionMedia != null) {
            frag.append(questionMedia);
            questionMedia = null;
        }
        frag.append(question);
        question = frag.toString();
    }
    /**
     * Builds the answer only outside QUESTION mode and for item types that have one. Answer audio
     * autoplays only in ANSWER mode. When the page has interactive components and the question has
     * no audio, the answer audio is moved to the front of the question; otherwise it goes before
     * the answer.
     */
    private void prepareAnswerContent() {
        answer = "";
        answerMedia = null;
        frag.setLength(0);
        _renderedArea = AreaType.ANSWER;

        if (_mode != MODE.QUESTION && ItemType.hasAnswer(_itemBody.type)) {
            if (_itemBody.answerAudio) {
                boolean play = (_mode == IComponentHost.MODE.ANSWER);
                SfxComponent compSfx = new SfxComponent();
                answerMedia = compSfx.render(this, 'a', play);
                usedComponents().add(compSfx);
            }

            answer = fixEscape(renderComponents(_itemBody.answer));

            if (answerMedia != null) {
                if (usedComponents().isInteractive() && !_itemBody.questionAudio) {
                    frag.append(answerMedia).append(question);
                    question = frag.toString();
                    frag.setLength(0);
                } else {
                    frag.append(answerMedia);
                }

                answerMedia = null;
            }

            frag.append(answer);
            answer = frag.toString();
        }
    }
    /**
     * Turns escaped <i> and <b> tags back into markup and removes one level of double escaping;
     * for example, "&amp;lt;" becomes "&lt;". Leading "<br/>" tags are removed, so
     * "<br/><br/>Text" becomes "Text", but "<br />" with a space is kept.
     */
    private String fixEscape(String txt) {
        String s = txt.trim().replace("&lt;i&gt;", "<i>").replace("&lt;/i&gt;", "</i>").replace("&lt;b&gt;", "<b>")
                .replace("&lt;/b&gt;", "</b>").replace("&amp;#160;", "&#160;").
                        replace("&amp;amp;", "&amp;").replace("&amp;gt;", "&gt;").replace("&amp;lt;", "&lt;").
                        replace("&amp;quot;", "&quot;");

        // Remove empty lines at the beginning of the element
        while(s.startsWith("<br/>"))
            s = s.substring(5);

        s = s.replace("valign=\"top\"", "");

        return s;
    }
    /**
     * Sizes are scaled by scale(); for example, a 240x320 template at 2.0 becomes 480x640 px, and
     * the bottom mask then starts at 640-170=470 px. Component styles from headStyle come last, so
     * this must run after the components are rendered.
     */
    private String renderStyle() throws IOException {
        text.setLength(0);
        text.append("<style type=`text/css`>\n");

        text.append("body\n");
        text.append("{\n");
        text.append("  margin: 0px 0px 0px 0px;");
        text.append("  padding: 0px 0px 0px 0px;");
        text.append("  background-color: #FFFFFF;");
        text.append("\n}\n");

        // Template rectangle
        text.append("div.template\n");
        text.append("{\n");
        text.append("  position: absolute;");
        text.append("  left: 0px;");
        text.append("  top: 0px;");
        text.appendFormat("  width: %dpx;", (int) (_tmpl.width * scale()));
        text.appendFormat("  height: %dpx;", (int) (_tmpl.height * scale()));

        Log.d("scale",""+scale());

        if (_tmpl.background.frame != null)
            text.appendFormat("  border: %dpx %s %s;", _tmpl.background.frame.thickness, _tmpl.background.frame.type, _tmpl.background.frame.color.toString());
        text.appendFormat("  background-color: %s;", _tmpl.background.color == null ? "transparent" : _tmpl.background.color.toString());
        if (_tmpl.background.image != null) {
            text.appendFormat("  background: url('%s') no-repeat;", _storage.getAsTempFile(_tmpl.family.path + "/" + _tmpl.background.image.file));
            text.appendFormat("  background-size: %dpx;", this._maxWidth);
        }
        text.append("  text-align: left;");
        text.append("  z-index: 0;");
        text.append("\n}\n");

        // Mask on top of background (for showing bottom area)
        text.append("div.mask_bottom\n");
        text.append("{\n");
        text.append("  position: absolute;");
        text.append("  left: 0px;");
        text.appendFormat("  top: %dpx;", (int) (_tmpl.height * scale()) - 170);
        text.appendFormat("  background: url('%s') repeat-x;", _storage.getAsTempFile("assets/gadgets/tmpl_bottom.png"));
        text.append("  width: 100%;");
        text.append("  height: 190px;");
        text.append("  z-index: -1;");
        text.append("\n}\n");

        // bottom divider
        text.append("div.bottom_elbow\n");
        text.append("{\n");
        text.append("  position: static;");
        // A portrait screen reserves 170 and any other shape reserves 90, times density; for
        // example, 170 at density 1.5 gives 255 px.
        int safeAreaHeight = _maxHeight > _maxWidth ? 170 : 90;
        text.appendFormat("  margin-top: %dpx;", (int) (_density * safeAreaHeight));
        text.append("\n}\n");

        renderAreaStyle(_tmpl.areaPrimary());
        renderAreaStyle(_tmpl.areaSecondary());
        renderAreaStyle(_tmpl.areaCommand());
        renderAreaStyle(_tmpl.areaGfx1());
        renderAreaStyle(_tmpl.areaGfx2());
        renderAreaStyle(_tmpl.areaGfx3());

        text.append("div.question, div.question table, div.question input\n{\n");
        text.append("  line-height: 130%;");
        _tmpl.fontQuestion.renderStyle(text, this, AreaType.QUESTION);
        text.append("\n}\n");

        text.append("div.answer, div.answer table, div.answer input\n{\n");
        text.append("  line-height: 130%;");
        _tmpl.fontAnswer.renderStyle(text, this, AreaType.ANSWER);
        text.append("\n}\n");

        text.append(headStyle);
        text.append("\n");
        text.append("</style>\n");

        return text.toString();
    }
    private void renderAreaStyle(TemplateArea area) throws IOException {
        if (area != null)
            area.renderStyle(text, this);
    }
    /**
     * Empty content writes no div, but the area type is still recorded as the rendered area. A
     * null area is ignored.
     */
    protected void renderDivArea(TemplateArea area, String content) {
        if (area != null) {
            if (!Txt.isEmpty(content))
                area.renderDiv(res, this, content);

            _renderedArea = area.type();
        }
    }
    protected void renderDivQuestion() {
        if (!Txt.isEmpty(question)) {
            text.append("<div class=`question` id=`question` name=`question`>");
            text.append(question).append("</div>");
        }
    }

    protected void renderDivAnswer() {
        if (!Txt.isEmpty(answer)) {
            text.append("<div class=`answer` id=`answer` name=`answer`>");
            text.append(answer).append("</div>");
        }
    }
    /**
     * Inlines learn.js from the archive and then defines the three body handlers. When no sound is
     * selected, one is chosen by asking getNextSfx from the negative id. setActiveSfx is always
     * called, with an empty id if no component matches.
     */
    protected String renderScript() throws IOException {
        text.setLength(0);
        text.appendLine("<script type=`text/javascript`>");
        text.append(_storage.getAsString("assets/js/learn.js"));
        text.appendLine();

        text.appendLine("function globalLoad()");
        text.appendLine("{");
        if (_selectedSfxCompId < 0) {
            _selectedSfxCompId = usedComponents().getNextSfx(_selectedSfxCompId);
        }
        AnyComponent sfx = usedComponents().find(_selectedSfxCompId);
        text.appendFormat("setActiveSfx('%s'); ", sfx != null ? sfx.elementId : "");
        text.append(scriptOnLoad.toString());
        if (_focusElementId != null)
            text.appendFormat("document.getElementById('%s').focus(); ", _focusElementId);
        text.appendLine().appendLine("}");
        text.appendLine();

        text.appendLine("function globalTouchMove()");
        text.appendLine("{");
        text.appendLine(scriptOnTouchMove.toString());
        text.appendLine().appendLine("}");
        text.appendLine();

        text.appendLine("function globalTouchEnd()");
        text.append("{\n");
        text.appendLine(scriptOnTouchEnd.toString());
        text.appendLine().appendLine("}");

        text.append(headScript);
        text.append("\n</script>\n");

        return text.toString();
    }
    /**
     * A null or empty source gives an empty string. compStyles is new on each call, so a style is
     * added once per call, not once per page.
     */
    protected String renderComponents(String text) {
        // a NULL column (Command, Answer) renders as empty text
        if (text == null || text.length() == 0)
            return "";

        compStyles = new ArrayList<String>();
        StringBuilderEx str = new StringBuilderEx();
        parseRender(text, str);

        return str.toString();
    }
    /**
     * Called by parseRender for each component. It restores saved answers so input survives a
     * re-render, adds each method name's style once, appends the markup, then records the
     * component's current answer under its element id.
     */
    @Override
    protected void onParseComponent(String methodName, AnyComponent comp, StringBuilderEx res) {
        setComponentAnswer(comp);

        // renderStyle
        if (!compStyles.contains(methodName)) {
            compStyles.add(methodName);
            String style = comp.renderStyle(this);

            if (style != null)
                headStyle.append(style).append("\n");
        }

        res.append(comp.render(this));

        answerList.put(comp.elementId, comp.getAnswer());
    }
    /**
     * Saved answers are only loaded into the component when at least one exists.
     */
    private void setComponentAnswer(AnyComponent comp) {
        if (answerList.size() > 0)
            comp.loadAnswer(answerList);
    }

    /**
     * True only when the average score is exactly 100.
     */
    public boolean retriveAnswers () {
        return retriveAnswersEx() == 100;
    }
    /**
     * Scores only in QUESTION mode, by averaging checkAnswer over the interactive components with
     * integer division; for example, 100, 50 and 0 give 150/3=50. It returns 0 when there are no
     * interactive components or in any other mode.
     */
    public byte retriveAnswersEx () {
        int result = 0;

        if (_mode == MODE.QUESTION) {
            int res = 0, cnt = 0;

            for (AnyComponent comp : usedComponents()) {
                if (comp.isInteractive()) {
                    comp.loadAnswer(answerList);
                    res += comp.checkAnswer();
                    cnt++;
                }
            }

            if (cnt > 0)
                result = res / cnt;
        }

        return (byte)result;	// result : 0 - 100
    }

    /**
     * A call already present anywhere in the buffer, even inside a longer line, is skipped, so
     * repeated components add shared setup only once.
     */
    @Override
    public void addOnLoadCall(String instr) {
        if (scriptOnLoad.toString().indexOf(instr) == -1)
            scriptOnLoad.appendLine(instr);
    }
    @Override
    public void addOnTouchMoveCall(String instr) {
        if (scriptOnTouchMove.toString().indexOf(instr) == -1)
            scriptOnTouchMove.appendLine(instr);
    }
    @Override
    public void addOnTouchEndCall(String instr) {
        if (scriptOnTouchEnd.toString().indexOf(instr) == -1)
            scriptOnTouchEnd.appendLine(instr);
    }
    /**
     * Unlike the script calls, footer HTML is appended every time, with no check for duplicates.
     */
    @Override
    public void addFooterHtml(String html) {
        footerHtml.append(html).append("\n");
    }

    @Override
    public Storage2 storage() {
        return this._storage;
    }
    @Override
    public Course course() {
        return this._course;
    }
    @Override
    public ItemBody itemBody() {
        return this._itemBody;
    }
    @Override
    public boolean isBuyable() {
        return _isBuyable;
    }

    /**
     * Writes the XML as "<filename>.xml" in the app's external files directory, but only when the
     * installed package is debuggable. The local flag starts false, so the package check always
     * runs. A null input is replaced by marker text, and any old file is deleted first.
     */
    public void dumpXML(String xml, String filename) {
        String dumpPath = null;
        boolean debug = false;
        if (!debug) {
            Context ctx = MyApp.context();
            dumpPath = String.format("%s/Android/data/%s/files/", Environment.getExternalStorageDirectory(), ctx.getPackageName());

            try {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                debug = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (xml == null)
            xml = "xml == null";

        if (debug) {
            try {
                filename = dumpPath + filename + ".xml";
                File f = new File(filename);
                f.delete();

                InputStream in = new ByteArrayInputStream(xml.getBytes());
                OutputStream out = new BufferedOutputStream(new FileOutputStream(filename));

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                if (out != null)
                    out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds an onPlay callback to the completion listener. render calls onCompletion with null when
     * the page changes.
     */
    public static interface OnSfxPlayListener extends MediaPlayer.OnCompletionListener {
        public void onPlay();
    }

}
