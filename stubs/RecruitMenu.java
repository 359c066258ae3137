/**
 * Stand-in for the SMS billing that sells the next stages; no SIM or operator is here. Every
 * purchase fails to send (choice 2) unless a test sets choice to 0 (paid).
 */
public class RecruitMenu
{
  byte choice = 2;
  int level = 1;
  
  public byte getChoice()
  {
    return choice;
  }
  
  public void setLevel(int level)
  {
    this.level = level;
  }
  
  public int getSlotCount()
  {
    return level;
  }
}
