/*
 * Builds and shows a window around a LexMapPanel. The map fills the centre. A control strip below
 * holds Learn, Stop and Reset buttons, two percentage sliders and a Gaussian/Linear choice. Every
 * listener only forwards to the shared panel, so the frame keeps no state beyond that panel
 * reference. All layout happens in the constructor, which ends by making the frame visible, so
 * creating the object is enough to open the window.
 */
package lexi.map;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*!
  \class MapFrame lexi/map/MapFrame.java "lexi/map/MapFrame.java"
  \brief frame showing the map panel together with its learning controls
*/

public class MapFrame extends Frame
{
  /**
   * Set once in the constructor and used by paint and by every control listener.
   */
  LexMapPanel lexMapPanel;    /*!<the panel to show the map in */
  
  /**
   * Repainting the frame only asks the map panel to repaint itself; this Graphics is not drawn on.
   */
  public void paint(Graphics gc)
  {
    lexMapPanel.repaint();
  }
  
  MapFrame(LexMapPanel lmp, int learningType)
  {
    lexMapPanel = lmp;
    
    // Closing disposes just this frame; no method of the panel is called here.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e) 
      { 
        dispose(); 
      }
    });

    setSize(400, 500);
    setLayout(new BorderLayout());
    add("Center", lexMapPanel);

    {
      Container   cButtons = new Panel();
      cButtons.setLayout(new GridLayout(1, 3));

      // learn button
      {
        Button b = new Button("Learn");
        cButtons.add(b);
        
        b.addActionListener
        (
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e) { lexMapPanel.startLearning();   }
          }
        );        
      }
      
      // stop button
      {
        Button b = new Button("Stop");
        cButtons.add(b);
        
        b.addActionListener
        (
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e) { lexMapPanel.stopLearning();   }
          }
        );
      }
      
      // reset button
      {
        Button b = new Button("Reset");
        cButtons.add(b);
        
        b.addActionListener
        (
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e) { lexMapPanel.randomiseMarkers();  }
          }
        );
      }
      
      Container cSliderPanel = new Panel();
      cSliderPanel.setLayout(new BorderLayout());
      
      Container cLabels = new Panel();
      cLabels.setLayout(new GridLayout(2, 1));
      
      Container cSliders = new Panel();
      cSliders.setLayout(new GridLayout(2, 1));
          
      // number of points label   
      final Label pointsLabel = new Label("# of Points: 50%", Label.RIGHT);
      cLabels.add(pointsLabel);
        
      // number of points slider   
      final Scrollbar pointsSlider = new Scrollbar(Scrollbar.HORIZONTAL, 50, 1, 0, 100);
      cSliders.add(pointsSlider);
        
      pointsSlider.addAdjustmentListener
      (
        new AdjustmentListener()
        {
          public void adjustmentValueChanged(AdjustmentEvent event)
          { 
            // With maximum 100 and a visible amount of 1, an AWT Scrollbar's value runs from 0 to
            // 99, so adding 1 yields 1 to 100; fully right gives 99 + 1 = 100%. The panel gets no
            // count from this slider until its first adjustment.
            int percent = pointsSlider.getValue()+1;
            pointsLabel.setText("# of points: " + percent + "%");
            lexMapPanel.setNumberOfPointsShow(percent);
          }
        }
      );

      // theme size label   
      final Label themeLabel = new Label("Theme Size: 33%", Label.RIGHT);
      cLabels.add(themeLabel);
        
      // theme size slider   
      final Scrollbar themeSlider = new Scrollbar(Scrollbar.HORIZONTAL, 33, 1, 0, 100);
      cSliders.add(themeSlider);
        
      themeSlider.addAdjustmentListener
      (
        new AdjustmentListener()
        {
          public void adjustmentValueChanged(AdjustmentEvent event)
          { 
            // Unlike the points slider, the raw value is passed, so theme size ranges from 0 to
            // 99.
            int percent = themeSlider.getValue();
            themeLabel.setText("Theme Size: " + percent + "%");
            lexMapPanel.setThemeSize(percent);
          }
        }
      );

      
      // Both columns are two-row grids, so each label lines up with the slider added at the same
      // position.
      cSliderPanel.add(cLabels, "West");
      cSliderPanel.add(cSliders, "Center");
      
      
      {
        Container cRadioPanel = new Panel();
        cRadioPanel.setLayout(new GridLayout(1, 3));
      
        {
          Label mapTypeLabel = new Label("map type:", Label.LEFT);
          cRadioPanel.add(mapTypeLabel);
          
          CheckboxGroup radioGroup = new CheckboxGroup();
          Checkbox gaussian;
          Checkbox linear;
          
          // Any learningType other than LINEAR checks the Gaussian box, yet the panel is then
          // given the passed value unchanged.
          if(learningType == LexMapPanel.LINEAR)
          {
            gaussian = new Checkbox("Gaussian", radioGroup, false);
            linear = new Checkbox("Linear", radioGroup, true);
          }
          else
          {
            gaussian = new Checkbox("Gaussian", radioGroup, true);
            linear = new Checkbox("Linear", radioGroup, false);
          }
          
          // Syncs the panel with the initial radio state before the listeners are attached.
          lexMapPanel.setLearningType(learningType);
          
          cRadioPanel.add(gaussian);
          cRadioPanel.add(linear);
          
          // Each listener sets its fixed type on any state change of its box, without reading the
          // event's state.
          gaussian.addItemListener(new ItemListener()
          {
            public void itemStateChanged(ItemEvent event)
            {
              lexMapPanel.setLearningType(LexMapPanel.GAUSSIAN);
            }
          });
          
          linear.addItemListener(new ItemListener()
          {
            public void itemStateChanged(ItemEvent event)
            {
              lexMapPanel.setLearningType(LexMapPanel.LINEAR);
            }
          });
        }

        Container allPanel = new Panel();
        allPanel.setLayout(new BorderLayout());

        allPanel.add(cButtons, "North");
        allPanel.add(cSliderPanel, "Center");
        allPanel.add(cRadioPanel, "South");
        
        add("South", allPanel);
      }
    }
    
    // Shown only after every component is added, so the first layout includes the whole control
    // strip.
    setVisible(true);
  }
}
