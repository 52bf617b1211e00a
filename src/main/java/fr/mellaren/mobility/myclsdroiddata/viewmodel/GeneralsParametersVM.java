/*
 * Exposes the four entries of a general-settings menu as icon commands and reports which one the
 * user picked. Each getter builds its command once, from a label, a description and an icon
 * resource, through the shared factory. Executing a command passes a fixed
 * GeneralsParametersChoiceEnum value to the callback given at construction, so the host decides
 * which panel to open. Every command can always execute, and with a null callback they all do
 * nothing. dispose releases only the commands already created.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalrovel.android.framework.mvvm.IDisposable;
import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.ICommand;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.constant.GeneralsParametersChoiceEnum;

public class GeneralsParametersVM implements IDisposable
{
    //<editor-fold desc="Attributs">
    private VMFactory           vmFactory;
    /**
     * Receives the chosen entry; if it is null, every command is a no-op.
     */
    private Action<GeneralsParametersChoiceEnum> choixCallback;
    private CommandWithIconVM<Drawable> settingsCommand;
    private CommandWithIconVM<Drawable> pictogrammesCommand;
    private CommandWithIconVM<Drawable> purgeAutoConfigCommand;
    private CommandWithIconVM<Drawable> preloadCommand;
    private Context context;
//</editor-fold>

    //<editor-fold desc="proxy">
    public GeneralsParametersVM(final Action<GeneralsParametersChoiceEnum> panelChoiceCallback, final Context context)
    {
        super();
        this.vmFactory = new VMFactory();
        this.choixCallback = panelChoiceCallback;
        this.context = context;
    }

    /**
     * Settings entry with the settings icon; executing it reports
     * GeneralsParametersChoiceEnum.Settings.
     */
    public CommandWithIconVM<Drawable> getSettingsCommand()
    {
        if(this.settingsCommand == null)
        {
            this.settingsCommand = this.vmFactory.createCommandWithIconFromResource(R.string.btn_config_sett,
                    R.string.btn_config_sett_description,
                    R.drawable.settings,
                    this.context);
            this.settingsCommand.setCommand(new ICommand()
            {
                @Override
                public void execute(Object parametrer)
                {
                    // The null check keeps a command from failing when the host gave no callback.
                    if(choixCallback != null)
                        choixCallback.execute( GeneralsParametersChoiceEnum.Settings);
                }
                @Override
                public Boolean canExecute(Object param)
                {
                    // No condition disables any of these commands, so the view always shows them
                    // enabled.
                    return true;
                }
            });
        }
        return this.settingsCommand;
    }

    /**
     * Pictograms entry with the appearance icon; executing it reports Picto.
     */
    public CommandWithIconVM<Drawable>  getPictogrammesCommand()
    {
        if(this.pictogrammesCommand == null)
        {
            this.pictogrammesCommand = this.vmFactory.createCommandWithIconFromResource(R.string.btn_config_picto,
                    R.string.btn_config_picto_description,
                    R.drawable.apparence,
                    this.context);
            this.pictogrammesCommand.setCommand(new ICommand()
            {
                @Override
                public void execute(Object parametrer)
                {
                    if(choixCallback != null)
                        choixCallback.execute( GeneralsParametersChoiceEnum.Picto);
                }
                @Override
                public Boolean canExecute(Object param)
                {
                    return true;
                }
            });
        }
        return this.pictogrammesCommand;
    }

    /**
     * Automatic purge entry with the purge icon; executing it reports PurgeAuto.
     */
    public CommandWithIconVM<Drawable>  getPurgeAutoConfigCommand()
    {
        if(this.purgeAutoConfigCommand == null)
        {
            this.purgeAutoConfigCommand = this.vmFactory.createCommandWithIconFromResource(R.string.btn_config_purge_auto,
                    R.string.btn_config_purge_auto_description,
                    R.drawable.purge,
                    this.context);
            this.purgeAutoConfigCommand.setCommand(new ICommand()
            {
                @Override
                public void execute(Object parametrer)
                {
                    if(choixCallback != null)
                        choixCallback.execute( GeneralsParametersChoiceEnum.PurgeAuto);
                }
                @Override
                public Boolean canExecute(Object param)
                {
                    return true;
                }
            });
        }
        return this.purgeAutoConfigCommand;
    }

    /**
     * Preload entry with the location-center icon; executing it reports Preload.
     */
    public CommandWithIconVM<Drawable>  getPreloadCommand()
    {
        if(this.preloadCommand == null)
        {
            this.preloadCommand = this.vmFactory.createCommandWithIconFromResource(R.string.btn_config_preload,
                    R.string.btn_config_preload_description,
                    R.drawable.location_center,
                    this.context);
            this.preloadCommand.setCommand(new ICommand()
            {
                @Override
                public void execute(Object parametrer)
                {
                    if(choixCallback != null)
                        choixCallback.execute( GeneralsParametersChoiceEnum.Preload);
                }
                @Override
                public Boolean canExecute(Object param)
                {
                    return true;
                }
            });
        }
        return this.preloadCommand;
    }
//</editor-fold>

    public String getTitle()
    {
        // Looked up on each call, so the title follows the context's current resources.
        return this.context.getResources().getString(R.string.title_generals_parameters);
    }

    /**
     * The null checks skip commands whose getter was never called, so dispose is valid right after
     * construction.
     */
    @Override
    public void dispose()
    {
        if(this.settingsCommand != null)
            this.settingsCommand.dispose();
        if(this.pictogrammesCommand != null)
            this.pictogrammesCommand.dispose();
        if(this.preloadCommand != null)
            this.preloadCommand.dispose();
        if(this.purgeAutoConfigCommand != null)
            this.purgeAutoConfigCommand.dispose();
    }
}
