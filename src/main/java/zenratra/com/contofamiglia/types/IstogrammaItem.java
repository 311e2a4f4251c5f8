/*
 * One bar of the chart: a legend label, a group label, a numeric height and a fill colour.
 */
package zenratra.com.contofamiglia.types;

public class IstogrammaItem {
	public String LabelAsseX;
	public float ValoreAsseY;
	public String EtichettaLegenda;
	public int Colore;
	public IstogrammaItem(String EtichettaLegenda,String LabelAsseX, float ValoreAsseY, int Colore) {
		this.LabelAsseX=LabelAsseX;
		this.ValoreAsseY=ValoreAsseY;
		this.EtichettaLegenda=EtichettaLegenda;
		this.Colore=Colore;
	}
}
