/*
 * Declares what a rendering host hands its child components: the template, item body, course and
 * mode being rendered, sinks for script and footer snippets, and screen metrics. The selected
 * sound-effect component id has both a getter and a setter, so components can read and change it
 * through the host.
 */
package visualize.interfaces;

import data.StringBuilderEx;
import data.course.Course;
import data.course.items.ItemBody;
import data.io.storage.Storage2;
import data.template.TemplateMember;
import data.template.areas.AreaType;

import visualize.Visualizer;
import visualize.components.framework.UsedComponentList;
import visualize.helpers.Resolution;

/**
 * A class implementing this interface is responsible, for providing some global
 * functions and variables to child components
 */
public interface IComponentHost {
	/**
	 * Tells components whether the question side or the answer side is being rendered.
	 */
	enum MODE {QUESTION, ANSWER}
	
	boolean isRerendering();
	
	AreaType renderedArea();
	TemplateMember tmpl();
	ItemBody itemBody();
	Course course();
	MODE mode();
	int selectedSfxCompId();
	void selectedSfxCompId(int id);
	
	UsedComponentList usedComponents();
	
	/**
	 * Implementations collect these JavaScript strings for page load and touch events.
	 */
	void addOnLoadCall(String js);
	void addOnTouchEndCall(String js);
	void addOnTouchMoveCall(String js);
	void addFooterHtml(String html);
	
	/**
	 * Writes the rendering of text into the given output builder.
	 */
	void parseRender(String text, StringBuilderEx out);
	
	boolean isExamEvalPenality();
	
	Visualizer.OnSfxPlayListener sfxPlayListener();
	
	void focusElementId(String id);
	
    float density();
    int areaWidth();
    
	Storage2 storage();
	float scale();
	Resolution resolution();
}
