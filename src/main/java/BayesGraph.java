/*
 * Builds a directed graph from a square 0/1 adjacency matrix and shows it in a Swing window with a
 * circular layout by default. The constructor does all the work: it creates one vertex per matrix
 * row, labels it from the names array, and adds an edge wherever a cell equals 1. It then wires a
 * renderer and a viewer and attaches menus for saving an image, hiding isolated nodes, switching
 * layouts, zooming and recoloring. The listeners share the graph, the vertex array, the viewer,
 * the renderer and the four color fields, so a change made by one handler is seen by the later
 * ones.
 */
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.ConstantEdgePaintFunction;
import edu.uci.ics.jung.graph.decorators.ConstantVertexAspectRatioFunction;
import edu.uci.ics.jung.graph.decorators.ConstantVertexPaintFunction;
import edu.uci.ics.jung.graph.decorators.DefaultToolTipFunction;
import edu.uci.ics.jung.graph.decorators.EdgeShape;
import edu.uci.ics.jung.graph.decorators.EllipseVertexShapeFunction;
import edu.uci.ics.jung.graph.decorators.InterpolatingVertexSizeFunction;
import edu.uci.ics.jung.graph.decorators.MapNumberVertexValue;
import edu.uci.ics.jung.graph.decorators.StringLabeller;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;
import edu.uci.ics.jung.graph.impl.DirectedSparseVertex;
import edu.uci.ics.jung.utils.GraphUtils;
import edu.uci.ics.jung.visualization.BirdsEyeVisualizationViewer;
import edu.uci.ics.jung.visualization.ISOMLayout;
import edu.uci.ics.jung.visualization.PluggableRenderer;
import edu.uci.ics.jung.visualization.ShapePickSupport;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.contrib.CircleLayout;
import edu.uci.ics.jung.visualization.contrib.KKLayout;
import edu.uci.ics.jung.visualization.control.ScalingControl;
import edu.uci.ics.jung.visualization.control.ViewScalingControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

public class BayesGraph {
    
	/**
	 * Graph being displayed; the remove-isolated-nodes handler and the layout handlers take
	 * vertices out of it, put them back or lay it out again.
	 */
	Graph grafico;
	/**
	 * Vertex for each matrix index, so nodi[i] stands for row i and column i of the matrix and
	 * keeps its identity while hidden.
	 */
	Vertex[] nodi;
	/**
	 * Taken from the matrix's row count; every row must have at least this many columns and the
	 * names array should have this many entries.
	 */
	int nro_nodi;
	JDialog dialog;
	VisualizationViewer vv;
	JComboBox comboLayout;
	JCheckBoxMenuItem removeNodes;

	/**
	 * Current colors are kept here because the paint functions are constant, so every change
	 * builds a new function from both colors of its pair.
	 */
	Color borderColor = Color.black;
	Color fillColor = Color.green;
	Color backColor = Color.white;
	Color arcsColor = Color.black;
	/**
	 * Vertex paint function in use, rebuilt whenever the border or fill color changes.
	 */
	ConstantVertexPaintFunction vpf;
	PluggableRenderer pr;


	public BayesGraph(double[][] matrice, String[] nomi, String cartella ) {

		JFrame frame = new JFrame("Bayesian Network");
		frame.setSize(700, 600);	        		
		Container content = frame.getContentPane();

		JPanel graficoPanel = new JPanel(new BorderLayout());

		// Creo il grafico
		grafico = new DirectedSparseGraph();

		nro_nodi = matrice.length;
		nodi = new Vertex[nro_nodi];

		// creo le etichette per i nodi
		final StringLabeller sl = StringLabeller.getLabeller(grafico);

		// creo i nodi del grafo
		for(int i=0;i<nro_nodi;i++){       	   		
			// Vertices are added in row order, so vertex i matches matrix index i.
			nodi[i] = grafico.addVertex(new DirectedSparseVertex());
			// A missing name, for example when nomi is shorter than the matrix, or a label that
			// cannot be set only prints a message, and that node is drawn without a label.
			try { 
				sl.setLabel(nodi[i], nomi[i]); }
			catch (Exception e) {
				System.out.println("Impossible to assign a label to node "+i);
			}
		}	

		// creo i collegamenti 
		for(int row=0;row<nro_nodi;row++){
			// Only cells exactly equal to 1 become edges, pointing from the row's node to the
			// column's node; any other value, such as 0.5 or 2, is ignored.
			for(int col=0;col<nro_nodi;col++)
				if(matrice[row][col]==1)
					GraphUtils.addEdge(grafico, nodi[row], nodi[col]);
		}
		
		// visualizza il grafico
		pr = new PluggableRenderer();
		
		pr.setVertexStringer(sl);
		pr.setVertexLabelCentering(true); //se label dentro al nodo
		vpf = new ConstantVertexPaintFunction(borderColor,fillColor);
		pr.setVertexPaintFunction(vpf);//colore dei nodi
		InterpolatingVertexSizeFunction vsf;
		// Vertex sizes are interpolated from a per-vertex number between the two bounds given
		// here.
		vsf = new InterpolatingVertexSizeFunction(new MapNumberVertexValue(),100,160);
						
	    // dimensione nodi
		ConstantVertexAspectRatioFunction varf = new ConstantVertexAspectRatioFunction(0.3f);	
		// Ellipses use the size function above with a fixed aspect ratio of 0.3.
		EllipseVertexShapeFunction evsf = new EllipseVertexShapeFunction(vsf,varf);	
		pr.setVertexShapeFunction(evsf); 
		
		// forma edges
		EdgeShape.Line edge = new EdgeShape.Line();
		pr.setEdgeShapeFunction(edge);//linee edges

		// layout grafo
		CircleLayout sgl = new CircleLayout(grafico);
		// The viewer starts on a circular layout; the layout is set again and restarted once the
		// frame is visible.
		vv = new VisualizationViewer(sgl,pr);
		vv.setToolTipFunction(new DefaultToolTipFunction());
		vv.setPickSupport(new ShapePickSupport()); //seleziona nodi con un click
		vv.setBackground(Color.white);
		
		graficoPanel.add(vv);
		content.add(graficoPanel);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		dialog = new JDialog(frame,"Zoom");
		Container zoomPanel = dialog.getContentPane();

		// creo e mostro la finestra per lo zoom
		final BirdsEyeVisualizationViewer bird = new BirdsEyeVisualizationViewer(vv,0.25f,0.25f);
		JButton noZoom = new JButton("No Zoom");
		noZoom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bird.resetLens();
			}
		});

		final ScalingControl scaling = new ViewScalingControl();
		JButton plus = new JButton("+");
		plus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click scales by 1.1 around the view center; the minus button divides by the
				// same factor, so one plus followed by one minus gives back the earlier scale.
				scaling.scale(vv,1.1f,vv.getCenter());
			}
		});
		JButton minus = new JButton("-");
		minus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scaling.scale(vv,1/(1.1f),vv.getCenter());
			}
		});
		JButton zoomHelp = new JButton("Help");
		zoomHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(dialog, "<html><center>Drag the rectangle to pan<p>Drag one side of the rectangle to zoom</center></html>");
			}		    	
		});
		JPanel bottomPanel = new JPanel(new GridLayout(2,2));        
		bottomPanel.add(plus); bottomPanel.add(minus); bottomPanel.add(noZoom); bottomPanel.add(zoomHelp);        
		zoomPanel.add(bird);
		zoomPanel.add(bottomPanel,BorderLayout.SOUTH);

		// menu
		JMenuBar bar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		JMenuItem png = new JMenuItem("Save as...");
		png.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Double buffering is switched off while the panel paints into the image and
				// switched back on afterward, even when saving fails or is cancelled.
				vv.setDoubleBuffered(false);
				// The image takes the panel's current on-screen size, so resizing the window
				// changes the size of the saved picture.
				BufferedImage image = new BufferedImage(graficoPanel.getWidth(), graficoPanel.getHeight(),BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = image.createGraphics();
			    graficoPanel.paint(g2d);
				JFileChooser fileChooser = new JFileChooser(".");
				// Removes the chooser's default filter so only the three image filters can be
				// chosen.
				fileChooser.removeChoosableFileFilter(fileChooser.getFileFilter());
				JPGFilter jpFilter = new JPGFilter();
				PNGFilter pnFilter = new PNGFilter();
				BMPFilter bmFilter = new BMPFilter();
				fileChooser.addChoosableFileFilter(jpFilter);
				fileChooser.addChoosableFileFilter(pnFilter);
				fileChooser.addChoosableFileFilter(bmFilter);
				if (fileChooser.showSaveDialog(frame)==JFileChooser.APPROVE_OPTION ) {
					try {
						// The first four characters of the chosen filter's description become the
						// file suffix, and the same text without its first character is the
						// ImageIO format name; a description starting ".png" gives the file name
						// plus ".png" and the format "png".
						String extension = fileChooser.getFileFilter().getDescription().substring(0, 4);
						// Any failure, including a format ImageIO cannot write, shows an error
						// dialog and nothing else.
						ImageIO.write(image, extension.substring(1), new File(fileChooser.getSelectedFile().toString().concat(extension)));
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(frame, "Impossible to save image!", "Save as...", JOptionPane.ERROR_MESSAGE);
					}
				}	
				vv.setDoubleBuffered(true);				
			}
		});
		JMenuItem chiudi = new JMenuItem("Close");
		chiudi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				frame.dispose();
			}
		});
		fileMenu.add(png);
		fileMenu.addSeparator();
		fileMenu.add(chiudi);
		bar.add(fileMenu);

		// menu Grafo
		JMenu grafoMenu = new JMenu("Graph");
		removeNodes = new JCheckBoxMenuItem("Remove isolated nodes"); // rimuovi nodi isolati
		removeNodes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// When checked, vertices with no neighbors are removed from the graph but stay in
				// nodi, so unchecking can add them back.
				if (removeNodes.isSelected()) {
					for(int i=0;i<nro_nodi;i++) 
						if(nodi[i].numNeighbors()==0) {					
							grafico.removeVertex(nodi[i]); 
						}	
				} 
				else {
					// Adds back the array's vertices that have no neighbors, then restarts the
					// viewer so the layout takes in the changed vertex set.
					for(int i=0;i<nro_nodi;i++) 
						if(nodi[i].numNeighbors()==0) {					
							grafico.addVertex(nodi[i]); 
						}			       	
				}
				vv.restart();
			}
		});        
		JMenu layoutMenu = new JMenu("Layout");
		ButtonGroup bg = new ButtonGroup();
		JRadioButtonMenuItem circle = new JRadioButtonMenuItem("Circle Layout");
		circle.setSelected(true); //scelta di default all'avvio
		circle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {				
				// Each choice builds a new layout over the current graph, so hidden isolated nodes
				// stay out of the new layout.
				vv.setGraphLayout(new CircleLayout(grafico));
				vv.restart();
			}
		});
		JRadioButtonMenuItem kk = new JRadioButtonMenuItem("KK Layout");
		kk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {				
				vv.setGraphLayout(new KKLayout(grafico));
				vv.restart();
			}        	
		});
		JRadioButtonMenuItem isom = new JRadioButtonMenuItem("ISOM Layout");
		isom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {				
				vv.setGraphLayout(new ISOMLayout(grafico));
				vv.restart();
			}          
		});        
		bg.add(circle); bg.add(kk); bg.add(isom);
		layoutMenu.add(circle); 
		layoutMenu.add(kk); 
		layoutMenu.add(isom);        
		grafoMenu.add(removeNodes); 
		grafoMenu.add(layoutMenu);
		bar.add(grafoMenu);

		// menu Visualizzazione
		JMenu vizMenu = new JMenu("Visualization");
		JMenuItem zoom = new JMenuItem("Zoom");
		zoom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {                	
				dialog.pack();
				// Puts the zoom dialog just right of the main frame, level with its top edge.
				dialog.setLocation((int)(frame.getLocationOnScreen().getX()+frame.getWidth()),(int)frame.getLocationOnScreen().getY());
				dialog.setVisible(true);   
				// The lens is set up after the dialog is shown, once the overview has its size.
				bird.initLens();
			}
		});

		JMenu vizColor = new JMenu("Color");
		JMenuItem colorBR = new JMenuItem("Nodes borderline color");
		colorBR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Color color = JColorChooser.showDialog(frame,"Choose a color for border lines",borderColor);
				// A null color means the chooser was cancelled, and the current colors stay as
				// they are.
				if (color == null)
					return;
				else {
					borderColor = color;
					// The border change is applied by rebuilding the paint function with the new
					// border and the unchanged fill color.
					vpf = new ConstantVertexPaintFunction(borderColor, fillColor);
					pr.setVertexPaintFunction(vpf); 
					vv.restart();
				}                
			}
		});
		JMenuItem colorNode = new JMenuItem("Nodes fill color");
		colorNode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Color color = JColorChooser.showDialog(frame,"Choose a color for nodes",fillColor);
				if (color == null)
					return;
				else {
					fillColor = color;
					vpf = new ConstantVertexPaintFunction(borderColor, fillColor);
					pr.setVertexPaintFunction(vpf); 
					vv.restart();
				}                
			}
		});
		JMenuItem colorBGr = new JMenuItem("Background color");
		colorBGr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Color color = JColorChooser.showDialog(frame,"Choose a color for background",backColor);
				if (color == null)
					return;
				else {
					backColor = color;
					// The background color goes both to the viewer and, together with the arc
					// color, into a new edge paint function.
					vv.setBackground(backColor);
					pr.setEdgePaintFunction(new ConstantEdgePaintFunction(arcsColor,backColor));
				}                
			}
		});
		JMenuItem colorArc = new JMenuItem("Arcs color");
		colorArc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Color color = JColorChooser.showDialog(frame,"Choose a color for arcs",arcsColor);
				if (color == null)
					return;
				else {
					arcsColor = color;
					// Keeps the current background color as the edge function's second color and
					// restarts the viewer to show the new arcs.
					pr.setEdgePaintFunction(new ConstantEdgePaintFunction(arcsColor,backColor));
					vv.restart();
				}                
			}
		});
		vizColor.add(colorBR);
		vizColor.add(colorNode);
		vizColor.add(colorArc);
		vizColor.add(colorBGr);
		vizMenu.add(zoom);
		vizMenu.add(vizColor);        
		bar.add(vizMenu);

		// menu Help
		JMenu helpMenu = new JMenu("Help");
		JMenuItem help = new JMenuItem("Help!");
		help.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Help pages are looked up by name inside the folder passed to the constructor.
				BrowserLaunch.openURL(cartella+File.separator+"graph.html");		            
			}
		});        
		JMenuItem tut = new JMenuItem("Tutorial");
		tut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				BrowserLaunch.openURL(cartella+File.separator+"tutorialgraph.html");		            
			}
		});        
		JMenuItem credits = new JMenuItem("About");
		credits.addActionListener(new ActionListener() {  
			public void actionPerformed(ActionEvent ae) {
				JOptionPane.showMessageDialog(null," Northwind Research Group\n Example Institute\n ", "About", JOptionPane.INFORMATION_MESSAGE );
			}
		});
		helpMenu.add(help);
		helpMenu.add(tut);
		helpMenu.addSeparator();
		helpMenu.add(credits);
		bar.add(helpMenu);

		frame.setJMenuBar(bar);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

		//layout di default all'avvio
		vv.setGraphLayout(new CircleLayout(grafico));
		vv.restart();
	}	    
}
