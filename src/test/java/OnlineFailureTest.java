import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An online job with no server at Glu-Host: the connection-failed notice, and again on a retry. */
public class OnlineFailureTest {
	@Test
	public void showsTheNoticeWhenTheServerCannotBeReached() throws Exception {
		Phone.startToMainMenu();
		OnlineTest.choose(Phone.text(166));
		for (int attempt = 0; attempt < 2; attempt++) {
			OnlineTest.choose(Phone.text(173));
			MenuScreen notice = OnlineTest.waitForTitle(Phone.text(165));
			assertEquals(MillionaireCanvas.noticeDialog, notice);
			assertEquals(Phone.text(219), String.join(" ", notice.items[0].lines));
			// the notice leads back to the main menu
			Phone.press(Phone.SOFT_LEFT);
			OnlineTest.waitForMenu(GameEngine.mainMenu);
			OnlineTest.choose(Phone.text(166));
		}
	}
}
