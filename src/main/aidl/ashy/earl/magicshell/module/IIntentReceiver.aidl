package ashy.earl.magicshell.module;

interface IIntentReceiver {
}
