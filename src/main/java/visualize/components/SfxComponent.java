package visualize.components;

import android.app.Activity;

import data.MyApp;
import data.Player;
import data.StringBuilderEx;
import data.course.Media;

import org.xmlpull.v1.XmlPullParser;

import visualize.Visualizer;
import visualize.components.framework.AnyComponent;
import visualize.components.framework.ComponentAnswer;
import visualize.interfaces.IComponentHost;

/**
 * Кнопка воспроизведения звукового файла.
 */
public class SfxComponent extends AnyComponent {
	public final static String TAG = "sfx";
	public String file;
	protected String filePath;     // - абсолютный путь к файлу если он был найден
	protected int playerWidth;     // - не используется
	protected int playerHeight;    // - не используется
	public int itemId;             // id item-объекта, в котором искать файл
	protected boolean autoPlay;    // - воспроизвести звук сразу при рендеринге
	/**
	 * Auto-added players never take the default selected sfx slot.
	 */
	protected boolean autoAdded;   // - компонент отрендерен через render(host, mediaId, autoPlay)
	public boolean inline;
	private final boolean enabled;

	/**
	 * Пустой конструктор.
	 */
	public SfxComponent() {
		elementId = String.format("player%d", compId);
		tag = SfxComponent.TAG;
		file = null;
		playerWidth = 20;
		playerHeight = 20;
		itemId = 0; // по умолчанию используем текущий итем
		autoAdded = false;
		inline = false;
		// Read once at construction, so a preference change affects only components created
		// afterwards.
		enabled = !MyApp.prefs().getBool("no-sound-recordings");
	}

	/**
	 * Конструктор для разбора тега из проекта.
	 * @param xpp - на момент передачи параметра assert: xpp current is start-tag
	 */
	public SfxComponent(XmlPullParser xpp) {
		this();

		// чтение атрибутов
		String attr = xpp.getAttributeValue(null, "item-id");
		// A non-numeric item-id throws NumberFormatException from the constructor.
		if (attr != null) itemId = Integer.parseInt(attr);
		attr = xpp.getAttributeValue(null, "file");
		if (attr != null) file = attr;
		attr = xpp.getAttributeValue(null, "inline");
		if (attr != null) inline = Boolean.parseBoolean(attr);
	}

	public SfxComponent(String fileId) {
		this();
		file = fileId;
	}
	
	public SfxComponent(int itemId, String fileId) {
		this();
		this.itemId = itemId;
		file = fileId;
	}

	@Override public String toString() {
		StringBuilderEx res = new StringBuilderEx();
		res.appendFormat("<%s", tag);
		// Zero or negative means the page's own item, so the attribute is omitted.
		if (itemId > 0)
			// itemId=0 по умолчанию значит брать файл итема страницы
			res.appendFormat(" item-id=`%d`", itemId);
		res.appendFormat(" file=`%s`", file);
		if (inline) res.append(" inline=`true`");
		res.append("/>");
		return res.toString();
	}

	/**
	 * Сначала найти аудиофайл и запомнить путь для воспроизведения, затем отрендерить компонент.
	 */
	@Override public String render(IComponentHost host) {
		int i = itemId > 0 ? itemId : host.itemBody().pageNum;
		filePath = Media.seekForMedia(host.storage(), i, file);

		// A file that is not audio clears filePath, and renderQuestion then outputs nothing.
		if (!Media.isAudioFile(filePath))
			filePath = null;

		filePath = host.storage().getAsTempFile(filePath);
		autoPlay = false;

		return super.render(host);
	}

	/**
	 * Рендеринг для звука, заданного идентификатором mediaId.
	 *
	 * @param   host     - ссылка на хост рендеринга
	 * @param   mediaId  - идентификатор аудио для которого ищем файл в медиа-файлах хоста
	 * @param   autoPlay - параметр автоматического воспроизведения
	 */
	public String render(IComponentHost host, char mediaId, boolean autoPlay) {
		// The single-character media id is used as the file name to look up.
		file = Character.toString(mediaId);

		int i = itemId > 0 ? itemId : host.itemBody().pageNum;
		filePath = Media.seekForMedia(host.storage(), i, file);
		filePath = host.storage().getAsTempFile(filePath);
		this.autoPlay = autoPlay;
		autoAdded = true;

		return super.render(host);
	}

	/**
	 * Генерация html-кнопки для воспроизведения звука, соответствующего данному тегу.
	 * @see SfxComponent#render(IComponentHost)
	 */
	@Override protected void renderQuestion() {
		if (filePath == null)
			return;

		// Auto-play forces selection. Otherwise the first tag-declared player on the page becomes
		// selected while none is.
		if (autoPlay)
			host.selectedSfxCompId(compId);
		else if (!autoAdded && host.selectedSfxCompId() < 0)
			host.selectedSfxCompId(compId);
		
		// плеер в виде кнопки с графикой пиктограммы
		res.appendFormat("<div class=`sfxGadget` id=`%s` style=`", elementId);
		res.appendFormat("background-image: url('%s'); ", 
				host.storage().getAsTempFile("assets/gadgets/sfx.png"));

		// сразу активируем, если этот компонент выбран
		if (host.selectedSfxCompId() == compId)
			host.addOnLoadCall(String.format("setActiveSfx('%s');", elementId));
			
		res.append("`></div>");
		
		// автовоспроизведение
		if (autoPlay && enabled && !host.isRerendering())
			play(null);
	}

	@Override protected void renderAnswer() { renderQuestion(); }

	@Override public boolean isInteractive() { return false; }

	public boolean isAutoPlay() { return autoPlay; }
	
	@Override public ComponentAnswer retrieveAnswer(String val) { return null; }
	@Override public void setAnswerFirstCorrect() { }
	/**
	 * Not interactive, so it always counts as fully correct.
	 */
	@Override public byte checkAnswer() { return 100; }

	@Override public void play(Activity act) {
		Player p = MyApp.player();
		Visualizer.OnSfxPlayListener l = host.sfxPlayListener();
		
		// Same source: pause toggles playback, and the listener hears onPlay only if playback
		// resumed.
		if (p.isSource(filePath)) {
			p.pause();
			if (l != null && p.isPlaying())
				l.onPlay();
		} else {
			p.play(filePath, host.sfxPlayListener());
			if (l != null)
				l.onPlay();
		}
	}
}
