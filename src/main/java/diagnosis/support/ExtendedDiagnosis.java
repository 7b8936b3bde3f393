/*
 * Extends SimpleDiagnosis with a ranking, sets of conditions, damage and maintenance tasks, and
 * four integer counters, all plain fields behind getters and setters with no logic between them;
 * only toString does work, listing the inherited fault modes.
 */
package diagnosis.support;

import java.util.Set;

import model.data_structures.ModelFaultMode;

public class ExtendedDiagnosis extends SimpleDiagnosis
{
    private int ranking;
    private Set<String> conditions;
    private Set<String> damage;
    private int abc_possible;
    private int abc_observed;
    private int pof_possible;
    private int pof_observed;
    private Set<String> maintenance_tasks;

    public int getRanking()
    {
        return ranking;
    }

    public void setRanking(int ranking)
    {
        this.ranking = ranking;
    }

    public Set<String> getConditions()
    {
        return conditions;
    }

    public void setConditions(Set<String> conditions)
    {
        this.conditions = conditions;
    }

    public Set<String> getDamage()
    {
        return damage;
    }

    public void setDamage(Set<String> damage)
    {
        this.damage = damage;
    }

    public int getAbc_possible()
    {
        return abc_possible;
    }

    public void setAbc_possible(int abc_possible)
    {
        this.abc_possible = abc_possible;
    }

    public int getAbc_observed()
    {
        return abc_observed;
    }

    public void setAbc_observed(int abc_observed)
    {
        this.abc_observed = abc_observed;
    }

    public int getPof_possible()
    {
        return pof_possible;
    }

    public void setPof_possible(int pof_possible)
    {
        this.pof_possible = pof_possible;
    }

    public int getPof_observed()
    {
        return pof_observed;
    }

    public void setPof_observed(int pof_observed)
    {
        this.pof_observed = pof_observed;
    }

    public Set<String> getMaintenance_tasks()
    {
        return maintenance_tasks;
    }

    public void setMaintenance_tasks(Set<String> maintenance_tasks)
    {
        this.maintenance_tasks = maintenance_tasks;
    }

    /**
     * Concatenates each fault mode's name followed by ":::" in set iteration order: modes A and B
     * give "A:::B:::", an empty set gives "". faultmodes must be set first, since the loop reads
     * it directly.
     */
    @Override
    public String toString()
    {
        String content = "";
        for (ModelFaultMode m : faultmodes)
        {
            content = content + m.getName() + ":::";
        }
        return content;
    }


}
