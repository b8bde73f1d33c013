/**
 * One question with its four answers in file order. In the ordering round (level 15) the file
 * order is the correct order and both indexes are 0.
 */
public final class QuestionData
{
	public String question;
	public String[] answers;
	public byte correctIndex;
	public byte secondChoice;
	public int level;

	public QuestionData(String question, String answer1, String answer2, String answer3, String answer4, byte correct, byte second, int level)
	{
		this.question = question;
		this.answers = new String[] { answer1, answer2, answer3, answer4 };
		this.correctIndex = correct;
		this.secondChoice = second;
		this.level = level;
	}
}
