package de.syvalio.gui.validator;

import java.util.Arrays;
import java.util.List;

/**
 * Valid while all its members are. It listens to every member and tells its own listeners the state of the whole
 * group; the state is also computed anew when asked, since not every member tells its changes.
 */
public class GroupValidator implements Validatable {

    private final List<Validatable> members;
    private final ValidationListenerHandler handler = new ValidationListenerHandler();

    public GroupValidator(final Validatable... members) {
        this.members = List.copyOf(Arrays.asList(members));
        final ValidationListener memberListener = validated -> handler.fireValidationChanged(isValidated());
        this.members.forEach(member -> member.addValidationListener(memberListener));
    }

    @Override
    public boolean isValidated() {
        return members.stream().allMatch(Validatable::isValidated);
    }

    @Override
    public void addValidationListener(final ValidationListener listener) {
        handler.addValidationListener(listener);
    }

    @Override
    public void removeValidationListener(final ValidationListener listener) {
        handler.removeValidationListener(listener);
    }
}
