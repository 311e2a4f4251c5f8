/*
 * Groups items under one label: NumeroItem counts members and refs keeps their list indices.
 * compareTo returns 0 only for case-insensitively equal labels, which is how IstogrammaView's
 * lookup finds a group.
 */
package zenratra.com.contofamiglia.types;

import java.util.ArrayList;
import java.util.List;

public class IstogrammaGruppi implements Comparable<IstogrammaGruppi>{
	public String GruppoLabel="";
	public int NumeroItem=0;
	public IstogrammaGruppi(String GruppoLabel) {
		this.GruppoLabel = GruppoLabel;
		this.NumeroItem=1;
	}
	public List<Integer> refs=new ArrayList<Integer>();
	@Override
	public int compareTo(IstogrammaGruppi altro) {
		if(this.GruppoLabel.compareToIgnoreCase(altro.GruppoLabel)==0){
			return 0;
		}
		else{
			return -1;
		}
	}
}
