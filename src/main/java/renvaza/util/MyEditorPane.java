/*
 * Abstracts an editor pane: editable flag, typed content, URL page, plain text and its AWT
 * component.
 */
package renvaza.util;

import java.awt.Component;
import java.net.URL;

/**
 * Überschrift:   Interface für ein "EditorPane"
*/

public interface MyEditorPane {

	void setEditable(boolean bEditable);

	void setContent(String stContentType, String stContent);

	void setPage(URL url) throws Exception;
	
	void setText(String stText);
	
	Component getComponent();

}
