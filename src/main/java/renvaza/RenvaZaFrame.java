/*
 * Runs the RenvaZa panel as a standalone desktop program. The constructor sizes an undecorated
 * white frame to the whole screen, configures and starts the panel, and then adds it and routes
 * the frame's key events to it. Both paint and update draw through the static panel reference.
 */
package renvaza;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;

class RenvaZaFrame extends Frame{
	static RenvaZa myPanel;

	public static void main(String args[]){
		new RenvaZaFrame(args);  
	}

	/**
	 * Full-screen undecorated window hosting the RenvaZa panel. Standalone mode and the frame are
	 * set before configuration and init run.
	 */
	public RenvaZaFrame(String args[]){
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize(); 
		int xDim= screenDim.width;
		int yDim= screenDim.height;
		int xPos=0;
		int yPos=0;
		setSize(screenDim);
		setLocation(xPos, yPos); 
		setBackground(Color.white);                       
		setUndecorated(true);

		setTitle("WebVisualization");
	
		myPanel = new RenvaZa();
		myPanel.SetStandaloneUrl("http://localhost:80/RenvaZa/");
		RenvaZa.isStandalone = true;
		RenvaZa.setFrame(this);
		myPanel.getConfValues(myPanel, this);
		myPanel.initArgs(args);
		myPanel.init();
		myPanel.start();
		add(myPanel);
		addKeyListener(myPanel);            
		transferFocus();
		show();
	}

	public void update(Graphics g)
	{
		myPanel.paint(g);
	}

	public void paint(Graphics g){        
		myPanel.paint(g);
	}
}
