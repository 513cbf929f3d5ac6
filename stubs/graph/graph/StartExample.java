// The start example: starts the Graph stand-in, signs in with the token it issued, launches the
// app's start screen Hackbook under Robolectric and prints what the screen shows. Run it with
//   mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
package graph;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsalix.Hackbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		GraphStandIn graph = new GraphStandIn();
		graph.signIn(RuntimeEnvironment.getApplication());
		Hackbook hackbook = Robolectric.setupActivity(Hackbook.class);
		System.out.println("== " + hackbook.getTitle());
		print(hackbook.findViewById(android.R.id.content), "");
		graph.stop();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
