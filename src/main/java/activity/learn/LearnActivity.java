package activity.learn;

// Compile-only placeholder (issue "Start"): the learning-session issue writes the learning screen.
public class LearnActivity extends VisualizerAbstractActivity {
}
