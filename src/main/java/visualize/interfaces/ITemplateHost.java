package visualize.interfaces;

import data.course.Course;
import data.template.TemplateMember;

/**
 * A class implementing this interface is responsible, for providing some global
 * functions and variables to child components
 */
public interface ITemplateHost {
	TemplateMember tmpl();
	
	/**
	 * Uses the MODE enum from IComponentHost, so both hosts share one set of modes.
	 */
	IComponentHost.MODE mode();
    Course course();
    
    void focusElementId(String id);
    
    float density();
    float scale();
    
    /**
     * Unlike IComponentHost, which exposes only areaWidth(), this host gives both width and
     * height.
     */
    int width();
    int height();
    
    boolean isBuyable();
}
